/*
 * Shows a short confirmation row: a 21 dp success icon, a 6 dp gap, then the tip text at 15 sp,
 * all centered.
 */
package com.dradenor.doc_common.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dradenor.doc_common.R
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.textColor

/**
 * Callers are expected to pass tip, since the default is only placeholder text.
 */
@Composable
fun SaveTip(modifier: Modifier = Modifier, tip:String="xxx") {
    Row(modifier = modifier, horizontalArrangement = Arrangement.Center,verticalAlignment = Alignment.CenterVertically) {
        // The empty content description gives the icon no label of its own; the text beside it
        // carries the message.
        Image(painterResource(R.drawable.dcl_ic_export_file_success), contentDescription = "",modifier=Modifier.size(21.dp))
        Spacer(Modifier.width(6.dp))
        // The color comes from ThemeColors.textColor() rather than a fixed value.
        Text(tip, color = ThemeColors.textColor(), fontSize = 15.sp)
    }
}
