/*
 * Runs a plain post with no uploads inside a channel producer. Its success listener may emit a
 * cached result before the network one, and awaitClose waits until the listeners close the scope.
 */
package com.dradenor.base.data.ext

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import com.baidu.homework.common.net.model.v1.common.InputBase
import datasource.NetDataSource

internal class PostFlowCoroutine(private val netDataSource: NetDataSource,
                                private val request: InputBase
) {


    suspend operator fun invoke(scope: ProducerScope<Result<Any?>>) {
        netDataSource.post(request, null, null, null, PostFlowResponseListener(scope), PostFlowErrorListener(scope))
        scope.awaitClose()
    }

}
