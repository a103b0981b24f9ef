/*
 * Sends a code position's id, its network key and the sign and idea ids to the ad server through
 * Net, and passes the parsed CheckMaterialModel to the callback. Any network error gives null, and
 * so can a success whose body parsed to null, so the callback can't tell the two apart.
 */
package com.homework.fastad.strategy

import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import com.baidu.homework.common.net.model.v1.common.InputBase
import com.homework.fastad.model.CheckMaterialModel
import com.homework.fastad.model.CodePos
import debug.AppDebug

/** Asks the server whether a code position's material may be shown; a failed ask gives null. */
object MaterialCheckStrategy {
    @JvmStatic
    fun check(codePos: CodePos, sign: String?, ideaIds: String?, callback: (CheckMaterialModel?) -> Unit) {
        val input = object : InputBase() {
            init {
                __aClass = CheckMaterialModel::class.java
                __url = "/adxserver/ad/checkmaterial"
                __method = 1
                __pid = "adxserver"
            }

            // A null sign or ideaIds is sent as an empty string, so all four keys are always
            // present.
            override fun getParams(): Map<String, Any> = mapOf(
                "codePosId" to codePos.codePosId, "adnId" to codePos.adnId,
                "sign" to (sign ?: ""), "ideaIds" to (ideaIds ?: "")
            )
        }
        Net.request(AppDebug.getContext(), input, object : Net.SuccessListener<CheckMaterialModel>() {
            override fun onResponse(response: CheckMaterialModel?) = callback(response)
        }, object : Net.ErrorListener() {
            override fun onErrorResponse(error: NetError?) = callback(null)
        })
    }
}
