/*
 * Backs a screen that lists a scan's images, lets the user delete one and saves a new order. Each
 * event goes through handleEvent to one private method, which runs in viewModelScope and reports
 * back only through setState on SortUiState. An image's cropType serves as its position: it orders
 * the loaded list, is stored as imageIndex, and cropType 0 marks the cover.
 */
package com.dradenor.doc_common.ui.scan.sort

import androidx.annotation.Keep
import androidx.lifecycle.viewModelScope
import com.dradenor.base.ui.mvi.BaseViewModel
import com.dradenor.base.ui.mvi.IUiState
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ImageTask
import com.dradenor.doc_common.task.ScanTaskManager
import kotlinx.coroutines.launch

class SortViewModel : BaseViewModel<SortViewModel.SortUiState, SortViewModel.SortEvent, Any>() {


    sealed class SortEvent {
        class LoadImages(val scanId: String) : SortEvent()
        class RemoveImage(val scanId: String, val index: Int, val imageTask: ImageTask, val forceDelete: Boolean) : SortEvent()
        class UpdateImageIndex(val scanId: String, val images: List<ImageTask>) : SortEvent()
    }

    @Keep
    data class SortUiState(
        val images: List<ImageTask>? = null,
        val deleteState: DeleteState = DeleteState(),
        val updateIndexState: UpdateIndexState = UpdateIndexState()
    ) : IUiState

    /**
     * The defaults, index -1 and a null imageTask, mean no deletion has been reported yet. After
     * removeImage they hold the position and item the UI should drop.
     */
    data class DeleteState(
        val index: Int = -1,
        val imageTask: ImageTask? = null
    )

    /**
     * indexUpdated becomes true once updateImageIndex has finished its writes. Nothing in this
     * class sets it back to false.
     */
    class UpdateIndexState(
        val indexUpdated: Boolean = false
    )

    override fun createInitialState(): SortUiState {
        return SortUiState()
    }

    private fun loadImages(scanId: String) {
        viewModelScope.launch {
            val task = ScanTaskManager.getTaskByScanId(scanId)
            // Without a running task the images are read from the database, ordered by index
            val imageTasks = if (task != null) {
                task.getValidImageTasks()
            } else {
                ZybDocCommon.database.scanDao().query(scanId)?.run {
                    // The two flags are true only when the stored values equal 1. A missing scan
                    // record gives an empty list, so images stays null only until the first load
                    // finishes.
                    ScanTaskManager.toImageTasks(images, entity.clearWriting == 1, entity.clearWatermark == 1).sortedBy { it.cropType }
                } ?: emptyList()
            }
            setState {
                copy(images = imageTasks)
            }
        }
    }

    private fun removeImage(scanId: String, index: Int, imageTask: ImageTask, forceDelete: Boolean){
        viewModelScope.launch {
            // If no task can be had for the scan, nothing changes and no deleteState is emitted.
            val task = ScanTaskManager.getOrCreateTask(scanId)?: return@launch
            // Images not appended to the task are only marked unless deletion is forced
            if (!task.appendTasks.contains(imageTask) && !forceDelete){
                imageTask.isReady = true
            } else{
                task.removeImages(arrayOf(imageTask))
            }
            // The task is dropped from the manager on both branches, after the image has been
            // marked or removed.
            ScanTaskManager.removeTask(scanId)
            setState {
                copy(deleteState = DeleteState(
                    index = index,
                    imageTask = imageTask
                ))
            }
        }
    }

    private fun updateImageIndex(scanId: String, imageTasks: List<ImageTask>){
        viewModelScope.launch {
            val imageDao = ZybDocCommon.database.imageDao()
            val scanDao = ZybDocCommon.database.scanDao()
            val scanEntity = scanDao.queryById(scanId)
            imageTasks.forEach { task ->
                val imageEntity = imageDao.queryById(task.imageId)?: return@forEach
                imageEntity.imageIndex = task.cropType
                imageDao.update(imageEntity)
                // For example, the image given cropType 0 becomes the scan's cover, using its
                // resolved source path.
                if (task.cropType == 0){
                    scanEntity?.cover = task.resolveSourcePath()
                }
            }
            // Cover and time are saved in one scan update after the loop. If the scan record is
            // missing, image indexes are still saved.
            scanEntity?.updateTime = System.currentTimeMillis()
            scanEntity?.let {
                scanDao.update(it)
            }
            setState {
                copy(updateIndexState = UpdateIndexState(indexUpdated = true))
            }
        }
    }

    override fun handleEvent(event: SortEvent) {
        when (event) {
            is SortEvent.LoadImages -> loadImages(event.scanId)
            is SortEvent.RemoveImage -> removeImage(event.scanId, event.index, event.imageTask, event.forceDelete)
            is SortEvent.UpdateImageIndex -> updateImageIndex(event.scanId, event.images)
        }
    }
}
