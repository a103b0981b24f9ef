/*
 * Turns each waterfall report into one info line of AdLogger that starts with "report"; nothing is
 * sent anywhere else.
 */
package com.homework.fastad.util

import com.homework.fastad.FastAdType
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos

/** Reports of the waterfall: each position's result and the request's end. They go to the ad log. */
object AdReportUtil {
    @JvmStatic
    fun report(event: String) = AdLogger.i("report $event")

    /**
     * The cost is read from the code position's adLoadedCostTime, so it must be set before this is
     * called; a null adPos prints as "null".
     */
    @JvmStatic
    fun reportSuccess(type: FastAdType, cp: CodePos, adPos: AdPos?) =
        AdLogger.i("report success $type ${adPos?.adId} $cp cost=${cp.adLoadedCostTime}")

    @JvmStatic
    fun reportFail(type: FastAdType, cp: CodePos, adPos: AdPos?, reason: String) =
        AdLogger.i("report fail $type ${adPos?.adId} $cp $reason")

    @JvmStatic
    fun reportLoad(reqId: String?, adPosId: String, cost: Long, status: Int, msg: String) =
        AdLogger.i("report load $adPosId req=$reqId cost=$cost status=$status $msg")

    @JvmStatic
    fun reportRequest(reqId: String?, adPosId: String, cost: Long, count: Int) =
        AdLogger.i("report request $adPosId req=$reqId cost=$cost count=$count")
}
