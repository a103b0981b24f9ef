/*
 * Waits for the CSJ SDK initialization result, then hands a bidding token to an AdCallback. On
 * success it fetches the token on the IO dispatcher from the SDK config and stores it in the
 * shared Ref. It then reports and delivers the token on the main thread. On failure it logs the
 * error and delivers whatever the Ref already holds.
 */
package com.alrato.csj

import com.homework.fastad.model.CodePos
import com.homework.fastad.util.AdCallback
import com.homework.fastad.util.AdLoadListener
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AdTrackLog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BiddingTokenCallback(
    private val token: Ref.ObjectRef<String?>,
    private val adapter: CsjHalfSplashAdapter,
    private val codePos: CodePos,
    private val callback: AdCallback
) : AdLoadListener {
    override fun success() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                token.element =
                    AlraToCsjManager.instance.getSdkConfig()?.getBiddingToken(adapter.buildRequest(codePos, null), true, 5)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Running this in finally means the callback fires even when fetching throws, in
                // which case token.element keeps its earlier value.
                withContext(Dispatchers.Main) {
                    AdTrackLog.reportToken("csj", token.element)
                    callback.onToken(token.element ?: "")
                }
            }
        }
    }

    override fun fail(code: Int, msg: String) {
        AdLogger.log("csj", "$code---$msg")
        callback.onToken(token.element ?: "")
    }
}
