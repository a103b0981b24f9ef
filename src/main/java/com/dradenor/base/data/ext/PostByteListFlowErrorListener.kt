/*
 * Ends the producer's flow on a failed post: the NetError is sent as Result.failure, then the
 * channel is closed so collection completes.
 */
package com.dradenor.base.data.ext

import com.baidu.homework.common.net.NetError
import com.baidu.homework.common.net.Net
import kotlinx.coroutines.channels.ProducerScope

internal class PostByteListFlowErrorListener(private val scope: ProducerScope<Result<Any?>>) : Net.ErrorListener() {
    override fun onErrorResponse(e: NetError) {
        scope.trySend(Result.failure(e))
        scope.close()
    }
}
