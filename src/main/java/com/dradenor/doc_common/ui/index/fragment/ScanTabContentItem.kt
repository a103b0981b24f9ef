/*
 * Renders one row of a lazy scan list by passing the record at the given index to RecordListItem
 * with its cover, name, time label, tag and image count. The first callback logs an event and
 * opens a preview of that scan, and the second logs another event and opens the editor. Because
 * invoke extends LazyItemScope, it is called from inside a lazy list's item block.
 */
package com.dradenor.doc_common.ui.index.fragment

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dradenor.doc_common.R
import com.dradenor.doc_common.db.entity.ScanEntity
import com.dradenor.doc_common.ui.edit.DcScanEditorActivity
import com.dradenor.doc_common.ui.preview.RecordPreviewActivity
import com.dradenor.doc_common.ui.widget.RecordListItem
import com.dradenor.doc_common.util.DateFormatter
import tracking.EventTracker

internal class ScanTabContentItem(private val records: List<ScanEntity>,
                                  private val tipId: String,
                                  private val context: Context,
                                  private val page: Int) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within records, or this throws.
        val item = records[index]
        Column {
            RecordListItem(item.cover,
                item.name,
                when (tipId) {
                    // Only the scan whose id equals tipId shows the just-updated label. If tipId
                    // matches no scan, every row shows its formatted update time.
                    item.scanId -> stringResource(R.string.dcl_just_updated)
                    else -> DateFormatter.formatTime(item.updateTime)
                },
                item.scanTag,
                false,
                item.imageNum,
                {
                    // Positions are logged one-based, so index 0 logs "1".
                    EventTracker.logEvent("MDD_060", "docIndex", "${index + 1}")
                    RecordPreviewActivity.createIntent(context, item.scanId, "2").let {
                        context.startActivity(it)
                    }
                },
                {
                    EventTracker.logEvent("MDD_061", "checkboxIndex", "${index + 1}")
                    // On page 0 the editor gets an empty tag. Other pages pass the scan's own tag.
                    DcScanEditorActivity.createIntent(
                        context,
                        item.scanId,
                        if (0 == page) "" else item.scanTag
                    ).let { context.startActivity(it) }
                })
            Spacer(Modifier.height(16.dp))
        }
    }
}
