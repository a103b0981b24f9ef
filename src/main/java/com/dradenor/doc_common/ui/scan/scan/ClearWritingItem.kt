/*
 * Draws one toolbar entry, an icon above a label, inside a lazy list item; checkedWriting picks
 * between the clear-writing and recovery-writing icon, text and label color. Taps go through a
 * remembered ClearWritingClick, which reads the state only at tap time and calls clearWriting
 * unless that state is null or holds 1.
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

/**
 * All values are fixed at construction, so flipping checkedWriting needs a new instance of this
 * item.
 */
internal class ClearWritingItem(
    private val state: State<Int>?,
    private val clearWriting: () -> Unit,
    private val checkedWriting: Boolean
) {

    @Composable
    fun LazyItemScope.invoke() {
        // remember keyed on state and clearWriting keeps one handler across recompositions, and a
        // different lambda passed in rebuilds it; for example, a state at 0 runs clearWriting,
        // while null or 1 does nothing.
        Column(
            modifier = Modifier.noRippleClickable(
                clickAction = remember(state, clearWriting) { ClearWritingClick(state, clearWriting) }
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = if (checkedWriting) R.drawable.scan_ic_image_recovery_writing
                else R.drawable.scan_ic_image_clear_writing),
                contentDescription = stringResource(if (checkedWriting) R.string.scan_recovery_writing else R.string.scan_clear_writing),
                Modifier
                    .height(24.dp)
                    .width(24.dp)
            )
            // The label uses the same string chosen for the icon's content description.
            Text(
                text =  stringResource(if (checkedWriting) R.string.scan_recovery_writing else R.string.scan_clear_writing),
                color = Color(if (checkedWriting) 0xFF2655FE else 0xFF141414),
                fontSize = 11.sp
            )
        }
    }
}
