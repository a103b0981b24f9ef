/*
 * Renders one item of a lazy bottom-button row for watermark handling, with a 24dp icon above an
 * 11sp label. The checkedWatermark flag picks the recovery or the clear variant of the drawable,
 * string and label colour together. A tap runs an EditBottomButtonsWatermarkClick built from state
 * and watermark, and that handler is remembered across recompositions.
 */
package com.dradenor.doc_common.ui.scan.scan

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dradenor.doc_common.R
import com.dradenor.doc_common.util.noRippleClickable

internal class EditBottomButtonsWatermarkItem(
    private val state: State<Int>?, private val watermark: () -> Unit, private val checkedWatermark: Boolean,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The handler is rebuilt only when state or watermark changes. checkedWatermark is not a
        // key because the handler is not given it.
        Column(
            modifier = Modifier.noRippleClickable(remember(state, watermark) { EditBottomButtonsWatermarkClick(state, watermark) }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The content description reuses the label's string resource, so screen readers
            // announce the same text that is shown.
            Image(
                painter = painterResource(id = if (checkedWatermark) R.drawable.scan_ic_image_recovery_watermark else R.drawable.scan_ic_image_clear_watermark),
                contentDescription = stringResource(id = if (checkedWatermark) R.string.scan_recovery_watermark else R.string.scan_clear_watermark),
                modifier = Modifier
                    .height(24.dp)
                    .width(24.dp)
            )
            // The label uses the highlight colour only when checked, and otherwise the same dark
            // colour as the wipe label.
            Text(
                text = stringResource(id = if (checkedWatermark) R.string.scan_recovery_watermark else R.string.scan_clear_watermark),
                color = if (checkedWatermark) Color(0xFF2655FE) else Color(0xFF141414),
                fontSize = 11.sp
            )
        }
    }
}
