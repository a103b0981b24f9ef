package com.homework.fastad.util

import com.homework.fastad.core.MainThreadHolder
import util.StringUtils

object AdTrackLog {
    @JvmStatic
    fun networkType(): String = AdThreadUtils.getNetworkType()

    /** Appends each parameter as "&key=value" (value URL-encoded). */
    @JvmStatic
    fun appendQuery(builder: StringBuilder, params: Map<String, Any>) {
        // Keys are appended as they are, and only values are encoded. A "&" comes before every
        // pair, the first one included.
        params.forEach { (key, value) -> builder.append('&').append(key).append('=').append(StringUtils.encode(value.toString())) }
    }

    /** Runs the block on the main thread: now when called there, else posted. */
    @JvmStatic
    fun runOnMainThread(block: () -> Unit) {
        // On the main thread the block runs before this returns. From any other thread it runs
        // later.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) block() else post(block)
    }

    /** Runs the block on the main thread after what is queued there. */
    @JvmStatic
    fun post(block: () -> Unit) {
        MainThreadHolder.getHandler().post { block() }
    }

    /** A network's numeric position id from the code position id (0 when it is none). */
    @JvmStatic
    fun toPosId(codePosId: String?): Long = codePosId?.toLongOrNull() ?: 0L

    @JvmStatic
    fun reportToken(adnId: String, token: String?) {
        // Only the token's length is logged, never the token itself.
        AdLogger.d("bidding token $adnId: ${if (token.isNullOrEmpty()) "none" else "${token.length} chars"}")
    }
}
