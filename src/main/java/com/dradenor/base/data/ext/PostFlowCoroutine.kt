package com.dradenor.base.data.ext

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import request.NetRequest
import datasource.NetDataSource

internal class PostFlowCoroutine(private val netDataSource: NetDataSource,
                                private val request: NetRequest
) {


    /**
     * Listeners own closing the channel. awaitClose suspends until one of them does.
     */
    suspend operator fun invoke(scope: ProducerScope<Result<Any?>>) {
        netDataSource.post(request, null, null, null, PostFlowResponseListener(scope), PostFlowErrorListener(scope))
        scope.awaitClose()
    }

}
