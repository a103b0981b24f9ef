/*
 * Runs a byte-array upload post inside a channel producer. invoke starts the post with listeners
 * bound to the scope, and whichever listener fires sends one Result and closes the channel.
 */
package com.dradenor.base.data.ext

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import com.baidu.homework.common.net.model.v1.common.InputBase
import datasource.NetDataSource

internal class PostByteListFlowCoroutine(private val netDataSource: NetDataSource,
                                        private val request: InputBase,
                                        private val fileNames: List<String>?,
                                        private val fileBytes: List<ByteArray?>?
) {


    suspend operator fun invoke(scope: ProducerScope<Result<Any?>>) {
        netDataSource.post(request, fileNames, null, fileBytes, PostByteListFlowResponseListener(scope), PostByteListFlowErrorListener(scope))
        // Suspends until a listener closes the scope or the collector cancels, which keeps the
        // producer alive for the asynchronous reply.
        scope.awaitClose()
    }

}
