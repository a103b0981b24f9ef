/*
 * Wraps the shared list of format entries so the export card can be drawn by calling this object
 * as a composable.
 */
package com.dradenor.doc_common.ui.convert.export

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dradenor.doc_common.data.FormatData
import com.dradenor.doc_common.ui.widget.ExportCard

class ExportCardItemContent(
    private val formatDataList: MutableState<List<FormatData>>
) {
    /**
     * Reads formatDataList.value during composition, so assigning a new list to that state redraws
     * the card.
     */
    @Composable
    operator fun invoke() =
        ExportCard(dataList = formatDataList.value)
}
