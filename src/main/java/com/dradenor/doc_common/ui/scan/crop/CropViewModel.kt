/*
 * Holds the crop screen state for one page of a scan. refresh loads that page's image task in
 * viewModelScope and publishes it through uiState, along with an AI crop and a default crop
 * string. The initial state has no task and "none" for both crops, and aiEnable is read from the
 * provider only once, at construction. autoSelect runs quadrangle detection on demand and returns
 * the result through a callback instead of the state.
 */
package com.dradenor.doc_common.ui.scan.crop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.Logger
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ImageTask
import com.dradenor.doc_common.task.ImageTaskQueue
import com.dradenor.doc_common.task.ScanTaskManager
import com.dradenor.doc_common.util.QuadrangleDetectionUtil

class CropViewModel(
    private val scanId: String,
    private val pageIndex: Int,
) : ViewModel() {

    data class CropUiState(
        val imageTask: ImageTask?,
        val aiCrop: String,
        val defaultCrop: String,
        val aiEnable: Boolean,
    )

    private val logger = Logger.getLogger("CropViewModel")
    private val mutableState =
        MutableStateFlow(CropUiState(null, "none", "none", ZybDocCommon.provider.isEnabled()))
    val uiState: StateFlow<CropUiState> = mutableState.asStateFlow()

    /**
     * Nothing loads until this is called. Each call launches a new load that overwrites the
     * published task and crops.
     */
    fun refresh() {
        loadScanTask(scanId, pageIndex)
    }

    private fun loadScanTask(scanId: String, pageIndex: Int) {
        viewModelScope.launch {
            val scanTask = ScanTaskManager.getTaskByScanId(scanId)
            // While ImageTaskQueue reports appending, pageIndex indexes the appending list instead
            // of the scan task's valid tasks. A missing scan task or an out-of-range index gives
            // null here.
            val imgTask = if (ImageTaskQueue.isAppending()) {
                ImageTaskQueue.getAppendingTasks()
            } else {
                scanTask?.getValidImageTasks()
            }?.getOrNull(pageIndex)

            // With no task, both crops are "none". With AI on and both crop fields "none", the
            // detected result fills aiCrop and defaultCrop alike. Otherwise aiCrop is the stored
            // autoCrop and defaultCrop is "none".
            val rect = if (imgTask == null) {
                Pair("none", "none")
            } else {
                // Detect the quadrangle only when AI is enabled and no crop has been set yet
                if (mutableState.value.aiEnable && imgTask.cropRect == "none" && imgTask.autoCrop == "none") {
                    val res = QuadrangleDetectionUtil.detect(imgTask.originPath)
                    Pair(res, res)
                } else {
                    Pair(imgTask.autoCrop, "none")
                }
            }
            logger.debug("getScanTask scanId:${scanId} ${imgTask}")
            // copy keeps aiEnable as it was set at construction, so only the task and the crops
            // change.
            mutableState.update {
                it.copy(
                    imageTask = imgTask,
                    aiCrop = rect.first,
                    defaultCrop = rect.second,
                )
            }
        }
    }

    fun autoSelect(imagePath: String, callback: (String) -> Unit) {
        // An empty path skips detection and calls back at once with "all" on the caller's thread.
        // Otherwise the callback runs later, from the coroutine.
        if (imagePath.isEmpty()) {
            callback("all")
            return
        }
        viewModelScope.launch {
            val res = QuadrangleDetectionUtil.detect(imagePath)
            callback(res)
        }
    }

    companion object {
        /**
         * The factory ignores modelClass and always builds a CropViewModel, so the unchecked cast
         * holds only when it is asked for that class.
         */
        fun provideFactory(scanId: String, index: Int): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    CropViewModel(scanId, index) as T
            }
    }
}
