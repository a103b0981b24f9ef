/*
 * Draws a pop-up menu card in the top-end corner over a full-screen layer that catches taps.
 * Tapping anywhere on that layer calls dismiss. Tapping a row runs that row's action and then
 * calls dismiss. One row is built per entry in opItems, in list order. The card is pushed down by
 * a fixed 44 plus statusBarHeight.
 */
package com.dradenor.doc_common.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dradenor.doc_common.data.MoreItem
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.getBorderColor
import com.dradenor.doc_common.util.noRippleClickable

/**
 * The caller decides when to show this view. Its only way to close is through the dismiss
 * callback, which defaults to doing nothing.
 */
@Composable
fun TitleMoreView(
    statusBarHeight:Int,
    opItems: List<MoreItem>,
    dismiss: (() -> Unit) = {}
) {
    // Fills the whole screen so a tap outside the card still lands on this Box and closes the
    // menu.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .noRippleClickable {
                dismiss.invoke()
            }
    ) {
        // statusBarHeight is read directly as dp. For example, 24 gives a top offset of 68dp. The
        // shadow uses clip = false, so it draws outside the rounded shape. The background, clip
        // and border all share the same 8dp shape.
        LazyColumn(
            modifier = Modifier
                .padding(top = (44+statusBarHeight).dp, end = 13.dp)
                .shadow(4.dp, RoundedCornerShape(8.dp), clip = false)
                .background(Color.White, RoundedCornerShape(8.dp))
                .clip(RoundedCornerShape(8.dp))
                .border(0.5.dp, ThemeColors.getBorderColor(), RoundedCornerShape(8.dp))
                .align(Alignment.TopEnd)
        ) {
            // The 4dp spacers at the top and bottom frame the rows. If opItems is empty, the card
            // is just these two spacers, 8dp tall.
            item {
                //placeholder
                Spacer(
                    modifier = Modifier.height(4.dp)
                )
            }
            // Rows are looked up by index, so the list must not change size while it is being
            // shown.
            items(opItems.size) { index ->
                val item = opItems[index]
                // The padding comes after the width, so each row stays 116dp wide and its content
                // gets the remaining 101dp.
                Row(
                    modifier = Modifier
                        .height(41.dp)
                        .width(116.dp)
                        .padding(start = 15.dp)
                        .noRippleClickable {
                            // The action runs before dismiss. If the action throws, dismiss is
                            // never reached.
                            item.action.invoke()
                            dismiss.invoke()
                        },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // titleRes serves both as the image's accessibility label and as the visible
                    // text.
                    Image(
                        painter = painterResource(id = item.iconRes),
                        contentDescription = stringResource(id = item.titleRes),
                        modifier = Modifier.size(22.dp)
                    )
                    Spacer(modifier = Modifier.width(7.dp))
                    Text(
                        text = stringResource(id = item.titleRes),
                        color = Color.Black,
                        fontSize = 14.sp,
                    )
                }
            }
            item {
                //placeholder
                Spacer(
                    modifier = Modifier.height(4.dp)
                )
            }
        }
    }
}
