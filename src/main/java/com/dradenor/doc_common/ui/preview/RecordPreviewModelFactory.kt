/*
 * Builds a RecordPreviewModel from the stored record id and name, whatever modelClass is
 * requested.
 */
package com.dradenor.doc_common.ui.preview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RecordPreviewModelFactory(
    private val recordId: String,
    private val name: String,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RecordPreviewModel(recordId, name) as T
    }
}
