/*
 * Helpers for one ad channel that fetch a bidding token, report bidding wins and losses to an
 * IBidding object, map a playback setting and search a view tree by class name. getBiddingToken
 * first initializes the SDK through AlraToYlhManager, then reads the buyer id on an IO coroutine
 * and hands it back on the main thread. reportBiddingResult is the entry point for results: it
 * dispatches to sendBiddingWin or sendBiddingLoss, and the loss path builds its map from
 * getLossReason and getAdnCode. Both send methods return quietly on a null bidding object and
 * swallow any Throwable, logging only in debug builds.
 */
package com.alrato.ylh

import android.view.View
import android.view.ViewGroup
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.util.AdCallback
import com.homework.fastad.util.AdLoadListener
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AdTrackLog
import com.homework.fastad.util.Logger
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.pi.IBidding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import debug.AppDebug
import bidding.BiddingResult

object YlhAdUtils {

    /**
     * The callback fires once per call. If init fails, it gets the unchanged initial token on
     * whatever thread fail runs. If init succeeds, it gets the buyer id, or the initial value when
     * the lookup throws.
     */
    fun getBiddingToken(callback: AdCallback): Unit {
        var token = ""
        AlraToYlhManager.initYlhSDK(object : AdLoadListener {
            override fun fail(code: Int, msg: String) {
                AdLogger.log("ylh", "$code---$msg")
                callback.onToken(token)
            }

            override fun success() {
                // GlobalScope ties this coroutine to no lifecycle, so the callback can still run
                // after the caller is gone.
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        token = GDTAdSdk.getGDTAdManger().getBuyerId(HashMap())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // 无论成功与否都上报并在主线程回调当前 token
                        AdTrackLog.reportToken("ylh", token)
                        // The token is reported on the IO thread before this switch, so the report
                        // always comes before the callback.
                        withContext(Dispatchers.Main) {
                            callback.onToken(token)
                        }
                    }
                }
            }

        })
    }

    /**
     * 获取广点通 Bidding 竞败码
     */
    fun getLossReason(
        current: CodePos,
        winner: CodePos?
    ): Int {
        // Ties count as a loss on price because of >=. For example, with current price 100, a
        // winner at 120 or 100 gives 1, and a winner at 80 falls to the default.
        return when {
            winner == null -> 10001 // 默认原因
            winner.price >= current.price -> 1 // ECPM 较低竞败
            else -> 10001 // 默认原因
        }
    }

    /**
     * 发送 Bidding 竞胜通知
     */
    fun sendBiddingWin(
        bidding: IBidding?,
        price: Int,
        secondPrice: Int
    ) {
        if (bidding == null) return
        try {
            val map = HashMap<String, Any>()
            // 最终胜出单价
            map["expectCostPrice"] = price
            // 最高竞败价格
            map["highestLossPrice"] = secondPrice
            bidding.sendWinNotification(map)

            if (AppDebug.Settings.isDebug()) {
                Logger.info(
                    "优良汇客户端 Bidding 竞胜回传：" +
                            "price=$price，" +
                            "secondPrice=$secondPrice"
                )
            }
        } catch (e: Throwable) {
            if (AppDebug.Settings.isDebug()) {
                Logger.error(
                    "优良汇客户端 Bidding 竞胜回传失败：${e.message}"
                )
            }
        }
    }

    /**
     * 获取广点通渠道标识
     */
    fun getAdnCode(winner: CodePos?): String {
        // A null winner fails the safe-call comparison and yields "2". Inside the branch, winner
        // is smart-cast to non-null. For example, adnId "ylh" with action 4 gives "4", with action
        // 3 gives "1", and any other adnId gives "2".
        return if (winner?.adnId == "ylh") {
            when (winner.action) {
                2, 4 -> "4"
                else -> "1"
            }
        } else {
            "2"
        }
    }

    /**
     * 发送 Bidding 竞败通知
     */
    fun sendBiddingLoss(
        bidding: IBidding?,
        current: CodePos,
        winner: CodePos?
    ) {

        if (bidding == null) return
        try {

            val lossReason = getLossReason(
                current = current,
                winner = winner
            )
            val adnCode = getAdnCode(winner)
            val map = hashMapOf<String, Any>(
                "lossReason" to lossReason,
                "adnId" to adnCode
            )
            // winPrice is added only when a winner exists, so a null winner sends just the reason
            // and the channel code.
            winner?.let { map["winPrice"] = it.price }
            bidding.sendLossNotification(map)

            if (AppDebug.Settings.isDebug()) {
                Logger.info(
                    "优良汇客户端 Bidding 竞败回传：" +
                            "current=$current，" +
                            "winner=$winner"
                )
            }
        } catch (e: Throwable) {
            if (AppDebug.Settings.isDebug()) {
                Logger.error(
                    "优良汇客户端 Bidding 竞败回传失败：${e.message}"
                )
            }
        }
    }

    /**
     * 封装广点通 Bidding 竞胜和竞败回传方法
     */
    fun reportBiddingResult(
        bidding: IBidding?,
        currentCodePos: CodePos,
        result: BiddingResult
    ) {
        when (result) {
            is BiddingResult.WinResult -> {
                // With no second-place position, secondPrice is sent as 0.
                sendBiddingWin(
                    bidding = bidding,
                    price = currentCodePos.price,
                    secondPrice = result.secondCodePos?.price ?: 0
                )
            }
            is BiddingResult.LossResult -> {
                sendBiddingLoss(
                    bidding = bidding,
                    current = currentCodePos,
                    winner = result.winnerCodePos
                )
            }
        }
    }

    // 获取视频播放类型
    fun getVideoPlayType(adPos: AdPos): Int {
        // A null config or null mode takes the else branch. Mode 1 maps to 2, mode 2 maps to 0,
        // and anything else maps to 1.
        return when (adPos.config?.videoPlaybackMode) {
            1 -> 2
            2 -> 0
            else -> 1
        }
    }

    /**
     * This is a depth-first, pre-order search that returns the first match. The group passed in is
     * never tested itself, only its descendants.
     */
    fun findViewByClassName(group: ViewGroup?, cls: String): View? {
        if (group == null) return null
        val childCount = group.childCount
        for (i in 0 until childCount) {
            val child = group.getChildAt(i)
            // Only simpleName is compared, so classes with the same name in different packages
            // both match.
            if (child.javaClass.simpleName == cls) {
                return child
            }
            if (child is ViewGroup) {
                val retView = findViewByClassName(child, cls)
                if (retView != null) return retView
            }
        }
        return null
    }
}
