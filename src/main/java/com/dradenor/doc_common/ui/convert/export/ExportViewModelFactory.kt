/*
 * ViewModel factory that builds an ExportViewModel from the given convert task and scan id,
 * whatever model class is requested.
 */
package com.dradenor.doc_common.ui.convert.export

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dradenor.doc_common.task.ConvertTask

/**
 * 导出VM工厂
 */
class ExportViewModelFactory(
    private val task: ConvertTask,
    private val scanId: String,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ExportViewModel(task, scanId) as T
    }
}
