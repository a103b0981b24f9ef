/*
 * Holds the editor screen's state for the current owner's scan records in one StateFlow,
 * optionally narrowed to a single scanTag. Records load once, at construction. Delete, merge and
 * rename each run in viewModelScope, set ConvertTaskHolder.ready, then call the caller's callback.
 * Delete and rename call loadRecords again, but it returns at once unless pageState is Idle, which
 * nothing here restores. Merge queues a new ScanTask built from the chosen records' images and
 * leaves the records unchanged.
 */
package com.dradenor.doc_common.ui.edit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dradenor.base.ui.mvi.IUiState
import com.dradenor.doc_common.common.DocCacheManager
import com.dradenor.doc_common.db.entity.ScanEntity
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.task.ImageTask
import com.dradenor.doc_common.task.ScanTask
import com.dradenor.doc_common.task.ScanTaskManager
import com.dradenor.doc_common.ui.index.fragment.PageState
import com.dradenor.doc_common.util.ScanCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import toast.ToastUtils

/**
 * An empty scanTag means every record of the owner is shown.
 */
class DcScanEditorViewModel(val scanTag: String) : ViewModel() {
    private val uiState = MutableStateFlow(ScanEditorUiState(PageState.Idle))
    val state = uiState.asStateFlow()

    init {
        loadRecords()
    }

    private fun loadRecords() {
        // Only the Idle state may start a load, so a second call while loading or after any result
        // does nothing.
        if (uiState.value.pageState != PageState.Idle) {
            return
        }
        uiState.update { it.copy(pageState = PageState.Loading) }
        viewModelScope.launch {
            try {
                val ownerId = ZybDocCommon.provider.getOwnerId()
                var result = ZybDocCommon.database.scanDao().queryByOwner(ownerId)
                // This check runs before the tag filter, so records that exist but all miss
                // scanTag give Success with an empty list, not Empty.
                if (result.isNullOrEmpty()) {
                    uiState.update { it.copy(pageState = PageState.Empty) }
                    return@launch
                }
                val tipId = ScanCache.getTipId()
                if (scanTag.isNotEmpty()) {
                    result = result.filter { it.scanTag == scanTag }
                }
                uiState.update {
                    it.copy(
                        pageState = PageState.Success(result),
                        tipId = tipId
                    )
                }
                // The tip cache is cleared only after tipId has been read and published.
                ScanCache.clear()
            } catch (exception: Exception) {
                // Any failure from the owner lookup, query or tip read becomes Error carrying a
                // message that may be null.
                uiState.update { it.copy(pageState = PageState.Error(exception.message)) }
            }
        }
    }

    fun deleteRecords(selectedRecords: Set<ScanEntity>, completed: () -> Unit) {
        uiState.update { it.copy(showRemoveLoading = true) }
        viewModelScope.launch(Dispatchers.Main) {
            DocCacheManager.deleteScans(selectedRecords.toList())
            loadRecords()
            ToastUtils.show("文件已删除")
            uiState.update { it.copy(showRemoveLoading = false) }
            ConvertTaskHolder.ready = true
            // The callback runs 300 ms after the loading flag clears, on Dispatchers.IO rather
            // than the main thread.
            delay(300)
            withContext(Dispatchers.IO) {
                completed.invoke()
            }
        }
    }

    fun mergeRecords(entities: Set<ScanEntity>, finished: (Boolean, String) -> Unit) {
        uiState.update { it.copy(showMergeLoading = true) }
        viewModelScope.launch {
            val entityList = entities.toList()
            var totalPage = 0
            // For example, records of 40, 40 and 30 pages total 110, which exceeds 100, so
            // finished(true, "") is called and nothing is queued.
            for (item in entityList) {
                totalPage += item.imageNum
            }
            // A merge is limited to 100 pages in total
            if (totalPage > 100) {
                finished.invoke(true, "")
                uiState.update { it.copy(showMergeLoading = false) }
                return@launch
            }

            val imageTasks = mutableListOf<ImageTask>()
            for (entity in entityList) {
                // Records no longer found in the database are skipped. A stored value of 1 turns
                // on clearWriting or clearWatermark for that record's images.
                val scan = ZybDocCommon.database.scanDao().query(entity.scanId) ?: continue
                val images = ScanTaskManager.toImageTasks(
                    scan.images,
                    scan.entity.clearWriting == 1,
                    scan.entity.clearWatermark == 1
                )
                images.takeIf(List<ImageTask>::isNotEmpty)?.let(imageTasks::addAll)
            }
            // The merged task gets its own scanId, which is refreshed in ScanCache and passed to
            // finished together with false.
            val merged = ScanTask(appendTasks = imageTasks, isRecord = false)
            ScanTaskManager.addTask(merged)
            ScanCache.refresh(merged.scanId)
            ConvertTaskHolder.ready = true
            ToastUtils.show("文件合并成功")
            uiState.update { it.copy(showMergeLoading = false) }
            delay(300)
            finished.invoke(false, merged.scanId)
        }
    }

    fun rename(scanId: String, newName: String, completed: () -> Unit) {
        // An empty name returns without calling completed.
        if (newName.isEmpty()) {
            return
        }
        viewModelScope.launch {
            val scanDao = ZybDocCommon.database.scanDao()
            val entity = scanDao.queryById(scanId)
            // If no entity matches, the flag, cache refresh and callback still run.
            if (entity != null) {
                entity.name = newName
                scanDao.update(entity)
                loadRecords()
            }
            ConvertTaskHolder.ready = true
            ScanCache.refresh(scanId)
            withContext(Dispatchers.IO) { completed.invoke() }
        }
    }

    companion object {
        fun provideFactory(scanTag: String): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * The factory returns this view model for whatever class is requested.
                 */
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return DcScanEditorViewModel(scanTag) as T
                }
            }
        }
    }

    /**
     * tipId defaults to empty until a load reads it from ScanCache.
     */
    data class ScanEditorUiState(
        val pageState: PageState,
        val showRemoveLoading: Boolean = false,
        val showMergeLoading: Boolean = false,
        val tipId: String = ""
    ) : IUiState
}
