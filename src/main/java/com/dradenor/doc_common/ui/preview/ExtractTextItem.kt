/*
 * Renders an extract-text action for a lazy list, with an icon and label centered in a column
 * whose tap calls extractText.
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
 * The receiver confines use to lazy item content, and nothing from that scope is used inside.
 */
@Composable
fun LazyItemScope.ExtractTextItem(extractText: () -> Unit) {
    // The handler is attached through noRippleClickable on the column itself, so a tap anywhere in
    // it, including the 3 dp gap, calls extractText.
    Column(
        modifier = Modifier.noRippleClickable { extractText() },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The same string resource serves as the image's accessibility description and the visible
        // caption below.
        Image(
            painter = painterResource(R.drawable.dcl_ic_extract_text),
            "${stringResource(R.string.dcl_extract_text)}",
            modifier = Modifier.size(24.dp),
            contentScale = ContentScale.FillBounds
        )
        Spacer(modifier = Modifier.height(3.dp))
        Text(
            text = "${stringResource(R.string.dcl_extract_text)}",
            color = ThemeColors.textColor(),
            fontSize = 11.sp
        )
    }
}
