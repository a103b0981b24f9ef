package com.alrato.baidu

import bidding.BiddingResult
import com.homework.fastad.model.CodePos

/** Tells the Baidu ad how a client-bidding round ended: won at its price, or lost to the winner's. */
object BDBiddingUtil {
    @JvmStatic
    fun reportBiddingResult(codePos: CodePos, result: BiddingResult, success: (String) -> Unit, fail: (String) -> Unit) {
        // A win passes this ad's own price as text. A loss passes "900" when the result names no
        // winner code pos, and "203" otherwise.
        when (result) {
            is BiddingResult.WinResult -> success(codePos.price.toString())
            is BiddingResult.LossResult -> fail(if (result.winnerCodePos == null) "900" else "203")
        }
    }
}
