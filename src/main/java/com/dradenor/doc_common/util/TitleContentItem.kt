/*
 * Renders the content string as a full-width, bold, centred text line in a fixed dark colour, with
 * a font size that depends on the title.
 */
package com.dradenor.doc_common.util

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.dradenor.doc_common.R

internal class TitleContentItem(
    private val content: String?,
    private val title: String?,
) {

    @Composable
    fun invoke(item: LazyItemScope) {
        // Null content shows an empty text. An empty title gives 16 sp, while any other title,
        // null included, uses the common_text_size_n_28 dimension converted to sp by dpToSp.
        Text(
            text = content ?: "",
            modifier = Modifier.Companion.fillMaxWidth(),
            color = Color(0xFF1B1E29),
            fontSize = if (title == "") 16.sp else dimensionResource(id = R.dimen.common_text_size_n_28).dpToSp(),
            fontWeight = FontWeight.Companion.Bold,
            textAlign = TextAlign.Companion.Center
        )
    }
}
