/*
 * Renders a white header bar for a multi-select edit mode, with a cancel label on the left, a bold
 * selected-item count in the centre and a select-all or select-none toggle on the right. It keeps
 * no state of its own. The caller supplies the count and the all-selected flag and receives taps
 * through the two callbacks, so the labels only change when the caller recomposes it with new
 * values.
 */
package com.dradenor.doc_common.ui.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dradenor.doc_common.R
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.primaryTextColor
import com.dradenor.doc_common.ui.theme.accentTextColor
import com.dradenor.doc_common.util.noRippleClickable

@Composable
fun EditTitle(
    statusBarHeight: Int = 24,
    isSelectAll: Boolean = false,
    selectNum: Int = 0,
    navigateToHome: () -> Unit = { },
    select: (Boolean) -> Unit = { }
) {
    // The status bar height is both added to the 48dp and used as top padding, so the children are
    // centred within the lower 48dp. With the default of 24, the bar is 72dp tall.
    Box(
        Modifier
            .fillMaxWidth()
            .height(48.dp + statusBarHeight.dp)
            .background(Color.White)
            .padding(start = 16.dp, top = statusBarHeight.dp, end = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = stringResource(id = R.string.dcl_cancel),
            modifier = Modifier
                .align(Alignment.CenterStart)
                .noRippleClickable { navigateToHome.invoke() },
            color = ThemeColors.primaryTextColor(),
            fontSize = 14.sp
        )
        // selectNum is formatted into the string resource as given, so a count of zero is still
        // shown.
        Text(
            text = stringResource(id = R.string.dcl_edit_select_num, selectNum),
            modifier = Modifier.align(Alignment.Center),
            color = ThemeColors.primaryTextColor(),
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold
        )
        // The label and the callback both follow isSelectAll. When it is true, the label reads
        // select-none and a tap calls select(false). When it is false, the label reads select-all
        // and a tap calls select(true).
        Text(
            text = stringResource(id = if (isSelectAll) R.string.dcl_select_none else R.string.dcl_select_all),
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .noRippleClickable { select.invoke(!isSelectAll) },
            color = ThemeColors.accentTextColor(),
            fontSize = 14.sp
        )
    }
}
