/*
 * Renames a scan record in the database if one is found, then sets the new name in the preview UI
 * state.
 */
package com.dradenor.doc_common.ui.preview

import com.dradenor.doc_common.export.ZybDocCommon
import kotlinx.coroutines.flow.update

/**
 * 更改名称
 */
suspend fun renameRecord(
    recordId: String,
    model: RecordPreviewModel,
    newName: String,
) {
    val scanDao = ZybDocCommon.database.scanDao()
    val scanBean = scanDao.queryById(recordId)
    if (null != scanBean) {
        scanBean.name = newName
        scanDao.update(scanBean)
    }
    // The UI state gets the new name even when no record matched recordId.
    model.uiStateFlow.update { it.copy(name = newName) }
}
