/*
 * Renders the wipe button of a lazy bottom-button row, with a fixed 24dp icon above an 11sp label.
 * A tap calls wipe only when state holds a value other than 1. A null state counts as 1, so the
 * tap does nothing. The guard lambda is remembered per state and wipe instance.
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

internal class EditBottomButtonsWipeItem(
    private val state: State<Int>?, private val wipe: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // state.value is read inside the lambda at tap time, not during composition, so the check
        // sees the current value without recomposition. For example, value 3 runs wipe, while
        // value 1 or a null state is ignored.
        Column(
            modifier = Modifier.noRippleClickable(remember(state, wipe) {
                {
                    // a missing state counts as 1, which disables the button
                    if ((state?.value ?: 1) != 1) wipe()
                }
            }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.scan_ic_image_wipe),
                contentDescription = stringResource(id = R.string.scan_image_wipe),
                modifier = Modifier
                    .height(24.dp)
                    .width(24.dp)
            )
            // The label colour is fixed because, unlike the watermark item, this button has no
            // checked variant.
            Text(
                text = stringResource(id = R.string.scan_image_wipe),
                color = Color(0xFF141414),
                fontSize = 11.sp
            )
        }
    }
}
