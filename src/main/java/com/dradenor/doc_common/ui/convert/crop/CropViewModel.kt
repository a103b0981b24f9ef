/*
 * Keeps the crop screen's state in one immutable CropUiState published through a StateFlow, filled
 * from ConvertTaskHolder's tasks. On creation it loads the first task's images on the IO
 * dispatcher and fills each image's crop fields, either "all" or an AI-detected quadrangle, before
 * and after splitPdfToImages, with the loading flag raised meanwhile. nextStep uploads the chosen
 * task with the upload dialog flag raised, and resets all tasks when the uploaded address changes.
 * The type given to setConvertType is read when nextStep or getExportSuffix runs; while it is
 * null, the first task is used.
 */
package com.dradenor.doc_common.ui.convert.crop

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dradenor.doc_common.data.ConvertFileType
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ConvertTask
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.util.QuadrangleDetectionUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import toast.ToastUtils

/**
 * 裁切页面 ViewModel
 * 管理裁切页面状态，包括：
 * - 图片列表：imageBeans
 * - AI识别：aiEnable
 * - Loading dialog 信息：showLoadingDialog
 * - 上传对话框信息：showUploadDialog
 * - 退出确认对话框信息：showBackDialog
 */
class CropViewModel : ViewModel() {
    
    // AI 开关状态（来自 ZybDocCommon 配置）
    private val aiEnable = ZybDocCommon.provider.isAiEnabled()
    
    // 转换类型
    private var convertType: ConvertType? = null
    
    // 使用单一 CropUiState 管理所有 UI 状态
    private val mutableUiState = MutableStateFlow(
        CropUiState(
            imageBeans = emptyList(),
            aiEnable = aiEnable
        )
    )
    /**
     * Read-only view for the UI; every change goes through update with copy, so each emission is a
     * new state object.
     */
    val uiState: StateFlow<CropUiState> = mutableUiState.asStateFlow()
    
    data class CropUiState(
        val imageBeans: List<ImageBean>,
        val aiEnable: Boolean,
        /** 是否显示 Loading dialog */
        val showLoadingDialog: Boolean = false,
        /** 是否显示上传对话框 */
        val showUploadDialog: Boolean = false,
        /** 是否显示退出确认对话框 */
        val showBackDialog: Boolean = false
    )
    
    /**
     * Runs once per ViewModel, so images load as soon as the screen's ViewModel is created.
     */
    init {
        // 初始化：加载 ConvertTaskHolder 中的 ImageBeans 并进行检测
        loadFileBeans()
    }
    
    /**
     * 获取已上传文件的地址
     */
    private fun getUploadedUrl(type: ConvertFileType): String? {
        // Yields an address only when an upload task exists, is active and finished with success;
        // otherwise it yields null.
        return ConvertTaskHolder.getUploadTask(type)?.takeIf { it.isActive() }?.getResult()?.getOrNull()
    }
    
    /**
     * 加载 ConvertTaskHolder 中的 ImageBeans 并进行检测
     */
    private fun loadFileBeans() {
        viewModelScope.launch(Dispatchers.IO) {
            // 显示 Loading dialog
            mutableUiState.update { it.copy(showLoadingDialog = true) }
            // processImages runs on the same task before and after splitPdfToImages, so images
            // present only after the split still get crop values. Beans already handled are
            // skipped because their crop fields are no longer both "none".
            val task = ConvertTaskHolder.getFirstTask()
            // 先执行初始处理和 AI 检测
            processImages(task)
            // 更新imageBeans列表
            task?.getImages()?.takeIf { it.isNotEmpty() }?.let { imageBeans ->
                mutableUiState.update { it.copy(imageBeans = imageBeans) }
            }
            // 等待上传完成
            task?.splitPdfToImages()
            // 最终更新状态
            processImages(task)
            // 更新imageBeans列表
            task?.getImages()?.takeIf { it.isNotEmpty() }?.let { imageBeans ->
                mutableUiState.update {
                    // The loading flag is cleared in both branches, even when the task is missing
                    // or has no images.
                    it.copy(
                        imageBeans = imageBeans,
                        showLoadingDialog = false
                    )
                }
            } ?: run {
                // 更新状态：隐藏 Loading dialog
                mutableUiState.update { it.copy(showLoadingDialog = false) }
            }
        }
    }

    /**
     * Changes the ImageBean objects in place and publishes nothing; the caller must push the list
     * into the state afterwards.
     */
    private suspend fun processImages(task: ConvertTask?) {
        val imageBeans = task?.getImages()?.takeIf { it.isNotEmpty() } ?: return

        if (!aiEnable) {
            imageBeans.forEach { bean ->
                if (bean.uCrop == "none" && bean.aiCrop == "none") {
                    bean.uCrop = "all"
                }
            }
        } else {
            imageBeans.forEach { bean ->
                if (bean.uCrop == "none" && bean.aiCrop == "none") {
                    // AI 识别开启时，进行 AI 识别检测
                    val aiCrop = QuadrangleDetectionUtil.detect(bean.path)
                    // originAiCrop keeps the detected value alongside aiCrop. If detection returns
                    // "none", both fields stay "none" and the next pass detects the image again.
                    bean.aiCrop = aiCrop
                    bean.originAiCrop = bean.aiCrop
                }
            }
        }
    }
    
    fun updateProgress(progress: Int){
        ConvertTaskHolder.getFirstTask()?.let {
            // The argument is used as a list index: removeImageAt(2) drops the third image, and
            // the state then gets a fresh copy of the remaining list.
            it.removeImageAt(progress)
            mutableUiState.update { currentState ->
                currentState.copy(imageBeans = it.getImages().toList())
            }
        }
    }
    
    /**
     * 触发检测
     */
    fun autoSelect(imagePath: String, callback: (String) -> Unit) {
        // With an empty path the callback gets "all" at once, on the caller's thread, and no
        // detection runs.
        if (imagePath.isEmpty()) {
            // 图片路径为空时直接回调 "all"
            callback.invoke("all");
            return;
        }
        // Runs on viewModelScope's default dispatcher, and the callback is dropped if the
        // ViewModel is cleared first.
        viewModelScope.launch {
            val aiResult = QuadrangleDetectionUtil.detect(imagePath)
            callback.invoke(aiResult);
        }
    }
    
    /**
     * 获取导出后缀
     */
    fun getExportSuffix(): String{
        // An explicit type wins; otherwise the first task's type decides. For example, with
        // convertType null and a first task of EXCEL, the result is "excel". Any other case gives
        // "word".
        return when (convertType) {
            ConvertType.WORD -> "word"
            ConvertType.EXCEL -> "excel"
            ConvertType.EXTRACT_TEXT -> "txt"
            else -> when(ConvertTaskHolder.getFirstTask()?.getConvertType()) {
                ConvertType.WORD -> "word"
                ConvertType.EXCEL -> "excel"
                ConvertType.EXTRACT_TEXT -> "txt"
                else -> "word"
            }
        }
    }
    
    /**
     * 获取ConvertTaskHolder中的进度
     */
    fun getProgress(): LiveData<Int>{
        // Without a task it returns a new LiveData fixed at 0, not bound to any upload.
        return ConvertTaskHolder.getFirstTask()?.getUploadLive() ?: MutableLiveData(0)
    }

    /**
     * 处理Next按钮点击，开始转换
     */
    fun nextStep(uploadCompleted: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // 显示上传对话框
            mutableUiState.update { it.copy(showUploadDialog = true) }
            // Uses the type from setConvertType when set; findTask may still return null, and then
            // only the dialog flag is toggled.
            val task = if (convertType != null) {
                ConvertTaskHolder.findTask(convertType!!)
            } else {
                ConvertTaskHolder.getFirstTask()
            }
            task?.let {
                // 将任务移到末尾
                ConvertTaskHolder.moveTaskToEnd(task)
                // 触发上传
                val type = task.getConvertFileType()
                // The address is captured before the upload so it can be compared with the one
                // after it.
                val preUrl = getUploadedUrl(task.getConvertFileType())
                val result = task.executeUpload(type, task.getConvertType())
                // A null result shows nothing and does not call the callback.
                if (result != null) {
                    // 上传成功
                    if(result.isSuccess){
                        val result = result.getOrNull()
                        // A different address, such as null before and a new address after, clears
                        // all tasks before the callback runs.
                        if(getUploadedUrl(task.getConvertFileType()) != preUrl){
                            // 上传地址变化时重置任务
                            ConvertTaskHolder.resetTasks()
                        }
                        uploadCompleted.invoke()
                    }  else {
                        ToastUtils.showToast("上传失败，请重试")
                    }
                }
            }
            // 隐藏上传对话框
            mutableUiState.update { it.copy(showUploadDialog = false) }
        }
    }
    
    /**
     * 设置转换类型
     */
    fun setConvertType(type: ConvertType?) {
        // Plain field write; nothing published depends on it, so the UI state does not change.
        convertType = type
    }

    /**
     * 是否显示退出确认对话框
     */
    fun setShowBackDialog(show: Boolean) {
        // Only the back-dialog flag changes; the other state fields are kept by copy.
        mutableUiState.update { it.copy(showBackDialog = show) }
    }
}
