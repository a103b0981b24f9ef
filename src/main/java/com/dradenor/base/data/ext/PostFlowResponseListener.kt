/*
 * Forwards the results of a plain post into the producer as Result.success.
 */
package com.dradenor.base.data.ext

import com.baidu.homework.common.net.Net
import kotlinx.coroutines.channels.ProducerScope

internal class PostFlowResponseListener(private val scope: ProducerScope<Result<Any?>>) : Net.SuccessListener<Any?>() {

    /**
     * A cached value leaves the channel open, so the network response, which closes the channel,
     * can still follow.
     */
    override fun onCacheResponse(any: Any?) {
        scope.trySend(Result.success(any))
    }

    override fun onResponse(any: Any?) {
        scope.trySend(Result.success(any))
        scope.close()
    }
}
