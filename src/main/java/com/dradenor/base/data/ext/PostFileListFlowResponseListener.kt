/*
 * Ends the producer's flow on a successful upload by sending the response as Result.success and
 * then closing the channel.
 */
package com.dradenor.base.data.ext

import com.baidu.homework.common.net.Net
import kotlinx.coroutines.channels.ProducerScope

internal class PostFileListFlowResponseListener(private val scope: ProducerScope<Result<Any?>>) : Net.SuccessListener<Any?>() {
    override fun onResponse(any: Any?) {
        scope.trySend(Result.success(any))
        scope.close()
    }
}
