/*
 * Draws a tappable lazy-list action: a centered 24 dp icon above an 11 sp label, and a tap runs
 * the caller's editImage callback.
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
 * The LazyItemScope receiver only limits where this can be called, since the body uses none of its
 * members.
 */
@Composable
fun LazyItemScope.EditImageItem(editImage: () -> Unit) {
    // The click modifier sits on the whole column, so the icon, gap and label form one touch
    // target.
    Column(
        modifier = Modifier.noRippleClickable { editImage() },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // FillBounds stretches the drawable to exactly 24 by 24 dp, and the label text doubles as
        // its content description.
        Image(
            painter = painterResource(R.drawable.dcl_ic_edit_image),
            "${stringResource(R.string.dcl_edit_image)}",
            modifier = Modifier.size(24.dp),
            contentScale = ContentScale.FillBounds
        )
        Spacer(modifier = Modifier.height(3.dp))
        Text(
            text = "${stringResource(R.string.dcl_edit_image)}",
            color = ThemeColors.textColor(),
            fontSize = 11.sp
        )
    }
}
