/*
 * Sends a failed post's NetError into the producer as Result.failure and closes the channel, so no
 * further results follow.
 */
package com.dradenor.base.data.ext

import com.baidu.homework.common.net.NetError
import com.baidu.homework.common.net.Net
import kotlinx.coroutines.channels.ProducerScope

internal class PostFlowErrorListener(private val scope: ProducerScope<Result<Any?>>) : Net.ErrorListener() {
    override fun onErrorResponse(e: NetError) {
        scope.trySend(Result.failure(e))
        scope.close()
    }
}
