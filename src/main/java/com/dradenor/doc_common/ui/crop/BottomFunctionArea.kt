/*
 * Draws the bottom bar of a crop screen: a rotate button, a select-all toggle, an auto-select
 * toggle shown only when aiEnable is true, and a confirm button. The composable holds no state of
 * its own. The caller passes in the current selection flags and the callbacks, and each tap
 * reaches its callback only while enable is true. Selection state also changes which icon is shown
 * and the label color of the two toggles.
 */
package com.dradenor.doc_common.ui.crop

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dradenor.doc_common.R
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.primaryColor
import com.dradenor.doc_common.util.noRippleClickable

@Composable
fun BottomFunctionArea(
    enable: Boolean,
    aiEnable: Boolean,
    isSelectAll: Boolean,
    isSelectAuto: Boolean,
    confirmText: String,
    rotate: () -> Unit,
    selectAll: () -> Unit,
    autoSelect: () -> Unit,
    confirm: () -> Unit,
) {
    // The items are laid out left to right and centered vertically in a 70dp white strip with 16dp
    // of padding on each side.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(70.dp)
            .background(Color.White)
            .padding(
                start = 16.dp, end = 16.dp
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically

    ) {
        // The rotate column is fixed at 48dp wide and has no selected state, so every tap made
        // while enabled calls rotate again.
        Column(
            modifier = Modifier
                .width(48.dp)
                .noRippleClickable {
                    if (enable) {
                        rotate()
                    }
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(id = R.drawable.dcl_ic_rotate),
                contentDescription = stringResource(id = R.string.dcl_rotate),
                modifier = Modifier.size(24.dp),
                contentScale = ContentScale.FillBounds
            )

            Spacer(modifier = Modifier.height(3.dp))
            Text(
                text = stringResource(id = R.string.dcl_rotate),
                color = Color(0xFF141414),
                fontSize = 11.sp
            )
        }
        Spacer(modifier = Modifier.width(16.dp))
        Column(
            modifier = Modifier
                .noRippleClickable {
                    // A tap calls selectAll only when the bar is enabled and select-all is not
                    // already active. For example, with isSelectAll = true the tap does nothing,
                    // so the callback never repeats for the same state.
                    if (enable && !isSelectAll) {
                        selectAll()
                    }
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Which icon resource is drawn depends on isSelectAll, so the caller's flag drives
            // both the picture and the tap guard.
            Image(
                painter = painterResource(
                    id = if (isSelectAll) R.drawable.dcl_ic_crop_total_normal
                    else R.drawable.dcl_ic_crop_total_pressed
                ),
                contentDescription = stringResource(id = R.string.dcl_crop_all),
                modifier = Modifier.size(24.dp),
                contentScale = ContentScale.FillBounds
            )

            Spacer(modifier = Modifier.height(3.dp))
            // The label turns 0xFF2655FE while selected and otherwise uses the same 0xFF141414 as
            // the rotate label.
            Text(
                text = stringResource(id = R.string.dcl_crop_all),
                color = if (isSelectAll) Color(0xFF2655FE)
                else Color(0xFF141414),
                fontSize = 11.sp
            )
        }

        // When aiEnable is false, both this column and the spacer before it are left out. The gap
        // before the confirm button therefore stays a single 16dp.
        if (aiEnable) {
            Spacer(modifier = Modifier.width(16.dp))
            Column(
                modifier = Modifier
                    .noRippleClickable {
                        // This uses the same guard as select-all: autoSelect runs only when the
                        // bar is enabled and auto-select is not already active.
                        if (enable && !isSelectAuto) {
                            autoSelect()
                        }
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(
                        id = if (isSelectAuto) R.drawable.dcl_ic_crop_auto_normal
                        else R.drawable.dcl_ic_crop_auto_pressed
                    ),
                    contentDescription = stringResource(id = R.string.dcl_auto_crop),
                    modifier = Modifier.size(24.dp),
                    contentScale = ContentScale.FillBounds
                )

                Spacer(modifier = Modifier.height(3.dp))
                Text(
                    text = stringResource(id = R.string.dcl_auto_crop),
                    color = if (isSelectAuto) Color(0xFF2655FE)
                    else Color(0xFF141414),
                    fontSize = 11.sp
                )
            }
        }

        Spacer(modifier = Modifier.width(16.dp))

        // weight(1f) gives the confirm box all the width left over after the fixed items and
        // spacers. The box shrinks when the auto-select column appears and widens when it is
        // absent.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .background(
                    ThemeColors.primaryColor(),
                    RoundedCornerShape(8.dp)
                )
                .noRippleClickable {
                    // Taps are dropped while enable is false, but the background color does not
                    // depend on enable, so the button looks the same in both states.
                    if (enable) {
                        confirm()
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            Text(text = confirmText, color = Color.White, fontSize = 16.sp)
        }
    }
}
