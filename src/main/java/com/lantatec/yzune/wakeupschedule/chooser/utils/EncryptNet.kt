/*
 * Turns the callback-based Net.request into a suspending call, so a coroutine can wait for the
 * config reply. Both success and error resume the coroutine with a Result instead of throwing.
 */
package com.lantatec.yzune.wakeupschedule.chooser.utils

import android.content.Context
import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import com.lantatec.yzune.wakeupschedule.aaa.v1.Config
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** The app's requests that a coroutine waits for. */
object EncryptNet {
    /** The AI tool bar's configuration: the parsed reply, or the failure. */
    suspend fun postConfig(context: Context, input: Config.ConfigRequest): Result<Config?> =
        suspendCancellableCoroutine { continuation ->
            Net.request(context, input, object : Net.SuccessListener<Config>() {
                override fun onResponse(response: Config?) {
                    // The isActive check skips resuming once the coroutine was cancelled or
                    // already resumed. A null reply still counts as success.
                    if (continuation.isActive) continuation.resume(Result.success(response))
                }
            }, object : Net.ErrorListener() {
                override fun onErrorResponse(error: NetError) {
                    // The network error's text is carried in an IllegalStateException inside the
                    // failure.
                    if (continuation.isActive) continuation.resume(Result.failure(IllegalStateException(error.toString())))
                }
            })
        }
}
