/*
 * Draws the save-tip row of the export screen: a tip text, then a tappable checkout label with an
 * arrow. Taps anywhere in the label area go through NavigateToIndexAction, which first logs a
 * tracking event and then calls navigateToIndex. The from value and the datatype holder are passed
 * through unchanged, so the logged data type is whatever the holder contains when the tap happens.
 */
package com.dradenor.doc_common.ui.convert.export

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dradenor.doc_common.R
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.textPrimary
import com.dradenor.doc_common.ui.widget.SaveTip
import com.dradenor.doc_common.util.noRippleClickable
import kotlin.jvm.internal.Ref

class SaveTipItemContent(
    private val from: String,
    private val datatype: Ref.ObjectRef<String>,
    private val navigateToIndex: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // The outer row fills the width, with 16dp padding at the start, top and end and no bottom
        // padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 0.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            SaveTip(tip = stringResource(id = R.string.doc_trans_save_tip))
            // weight(1f) gives this inner row all the width left after the tip, so the click
            // target reaches the right edge and not just the text.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .noRippleClickable(
                        NavigateToIndexAction(
                            from,
                            datatype,
                            navigateToIndex
                        )
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = stringResource(id = R.string.dtl_checkout),
                    color = ThemeColors.textPrimary(),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W500
                )
                // The arrow reuses the checkout string as its content description, so screen
                // readers read the same label. Size comes before padding, so the 1dp top padding
                // sits inside the 17dp box. FillBounds then stretches the image to the remaining
                // 17 by 16dp area.
                Image(
                    painter = painterResource(id = R.drawable.dtl_checkout_right_arrow),
                    contentDescription = stringResource(id = R.string.dtl_checkout),
                    modifier = Modifier
                        .size(17.dp)
                        .padding(top = 1.dp),
                    contentScale = ContentScale.FillBounds
                )
            }
        }
    }
}
