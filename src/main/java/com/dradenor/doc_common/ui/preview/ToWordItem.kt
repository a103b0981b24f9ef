/*
 * Shows a to-word action entry for a lazy list, a 24 dp icon over a small themed caption, and
 * invokes toWord when tapped.
 */
package com.dradenor.doc_common.ui.preview

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dradenor.doc_common.R
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.textColor
import com.dradenor.doc_common.util.noRippleClickable

/**
 * Being an extension on LazyItemScope, it can only be placed inside lazy list item content.
 */
@Composable
fun LazyItemScope.ToWordItem(toWord: () -> Unit) {
    // Clicks are caught on the column rather than on the image or text, making the whole stack one
    // target.
    Column(
        modifier = Modifier.noRippleClickable { toWord() },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.dcl_ic_to_word),
            "${stringResource(R.string.dcl_to_word)}",
            modifier = Modifier.size(24.dp),
            contentScale = ContentScale.FillBounds
        )
        // This 3 dp spacer is the only gap between icon and caption, because the column sets no
        // arrangement spacing.
        Spacer(modifier = Modifier.height(3.dp))
        Text(
            text = "${stringResource(R.string.dcl_to_word)}",
            color = ThemeColors.textColor(),
            fontSize = 11.sp
        )
    }
}
