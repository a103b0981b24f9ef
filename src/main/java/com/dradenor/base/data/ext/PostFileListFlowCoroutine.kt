/*
 * Runs a file upload post inside a channel producer. invoke passes fileNames and files to post
 * along with listeners bound to the scope.
 */
package com.dradenor.base.data.ext

import java.io.File
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import com.baidu.homework.common.net.model.v1.common.InputBase
import datasource.NetDataSource

internal class PostFileListFlowCoroutine(private val netDataSource: NetDataSource,
                                  private val request: InputBase,
                                  private val fileNames: List<String>?,
                                  private val files: List<File?>?
) {


    suspend operator fun invoke(scope: ProducerScope<Result<Any?>>) {
        netDataSource.post(request, fileNames, files, null, PostFileListFlowResponseListener(scope), PostFileListFlowErrorListener(scope))
        // Holds the producer open until a listener closes the scope after its single Result, or
        // until the collector cancels.
        scope.awaitClose()
    }

}
