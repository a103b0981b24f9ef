/*
 * Click callback that first records a tracking event, then converts the provider's text example
 * file with ConvertType.EXTRACT_TEXT and needSave set to true.
 */
package com.dradenor.doc_common.ui.index.fragment

import android.content.Context
import tracking.EventTracker
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.export.DocumentConverter
import com.dradenor.doc_common.export.ZybDocCommon

class ExtractTextClick(private val context: Context) : () -> Unit {
    override fun invoke() {
        EventTracker.track("MDD_073", "docIndex", "3")
        // Tracking has already run here, so the click is logged even if this conversion throws.
        DocumentConverter.convert(context,ZybDocCommon.provider.getTextExampleFile().path, type = ConvertType.EXTRACT_TEXT, needSave = true )
    }
}
