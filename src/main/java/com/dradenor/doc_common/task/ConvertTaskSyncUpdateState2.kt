package com.dradenor.doc_common.task

import com.dradenor.doc_common.data.ConvertState
import kotlinx.coroutines.CoroutineScope

/**
 * ConvertTask 中执行 状态更新的协程任务
 */
private class ConvertTaskSyncUpdateState(
    private val task: ConvertTask,
    private val convertState: ConvertState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Assigning LiveData.value directly requires the main thread, so this task must run there.
        task.stateLiveData.value = convertState
    }
}
