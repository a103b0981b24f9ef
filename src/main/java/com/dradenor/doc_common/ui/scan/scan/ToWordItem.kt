/*
 * Renders a to-Word entry as an icon over a label in a lazy list item and forwards taps to a
 * ToWordClick built from toWord. Unlike the edit and clear-writing items it takes no state, so no
 * state value is checked here before handing off.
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

internal class ToWordItem(
    private val toWord: () -> Unit,
) {

    @Composable
    fun LazyItemScope.invoke() {
        // The handler is remembered on toWord alone, so a new lambda instance on recomposition
        // recreates it.
        Column(
            modifier = Modifier.noRippleClickable(
                clickAction = remember(toWord) { ToWordClick(toWord) }
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.scan_ic_image_to_word),
                contentDescription = stringResource(R.string.scan_image_edit),
                Modifier
                    .height(24.dp)
                    .width(24.dp)
            )
            // Size and color match the edit entry's label: 11sp text in the same fixed color.
            Text(
                text = "转Word",
                color = Color(0xFF141414),
                fontSize = 11.sp
            )
        }
    }
}
