/*
 * Draws the top bar of an export screen: a white rounded back chip at the start, a bold centered
 * title, and a white rounded "completed" chip at the end. The caller supplies the status bar
 * height and two callbacks, and the chips run those callbacks on tap without a ripple.
 */
package com.dradenor.doc_common.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dradenor.doc_common.R
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.primaryTextColor
import com.dradenor.doc_common.util.noRippleClickable

@Composable
fun ExportTitle(
    statusBarHeight: Int = 24,
    title: String = "xxx",
    onBack: () -> Unit = {}, completed: () -> Unit = {}
) {
    // The height adds statusBarHeight to 48dp, and the same amount is used as top padding, so a
    // 48dp content row sits below the status bar; the default of 24 gives 72dp in total.
    Box(
        modifier = Modifier
            .height((48.dp + statusBarHeight.dp))
            .padding(start = 16.dp, top = statusBarHeight.dp, end = 16.dp,)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // The back chip is a fixed 32dp square centered vertically in the 48dp row, and the icon
        // fills it.
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(Color.White, RoundedCornerShape(8.dp))
                .align(Alignment.CenterStart)
                .noRippleClickable(onBack),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = painterResource(R.drawable.dcl_ic_preview_back),
                modifier = Modifier.fillMaxSize(),
                contentDescription = "",
            )
        }
        // The title is centered across the whole padded bar, not between the chips, so a long
        // title can run under them.
        Text(
            modifier = Modifier.align(alignment = Alignment.Center),
            text = title,
            fontSize = 17.sp,
            color = ThemeColors.primaryTextColor(),
            fontWeight = FontWeight.Bold
        )
        // Only the height is fixed, so the width follows the label plus 12dp on each side; the
        // click modifier comes before the padding, so the padded area also takes taps.
        Box(
            modifier = Modifier
                .height(32.dp)
                .background(Color.White, RoundedCornerShape(8.dp))
                .noRippleClickable(completed)
                .padding(horizontal = 12.dp)
                .align(Alignment.CenterEnd),
            contentAlignment = Alignment.TopStart
        ) {
            // The label carries the same completed handler as its chip.
            Text(
                modifier = Modifier
                    .align(alignment = Alignment.CenterEnd)
                    .noRippleClickable(completed),
                text = stringResource(R.string.dcl_completed),
                fontSize = 16.sp,
                color = ThemeColors.primaryTextColor(),
                fontWeight = FontWeight.Bold
            )
        }

    }
}
