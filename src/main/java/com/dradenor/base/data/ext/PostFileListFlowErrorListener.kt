/*
 * Ends the producer's flow on a failed upload by sending the NetError as Result.failure and then
 * closing the channel.
 */
package com.dradenor.base.data.ext

import com.baidu.homework.common.net.NetError
import com.baidu.homework.common.net.Net
import kotlinx.coroutines.channels.ProducerScope

internal class PostFileListFlowErrorListener(private val scope: ProducerScope<Result<Any?>>) : Net.ErrorListener() {
    override fun onErrorResponse(e: NetError) {
        scope.trySend(Result.failure(e))
        scope.close()
    }
}
