/*
 * Draws a full-width bottom action bar for edit mode: a 1dp shadow image acting as a divider,
 * above a 60dp white row of icon-over-label actions for merge, rename and delete. Each action's
 * enable flag selects the icon, selects the label color, and gates its callback. The composable
 * keeps no state of its own, so the caller owns the flags and callbacks and each recomposition
 * redraws from them. All enable flags default to false, so a bare call shows three disabled
 * actions that ignore taps.
 */
package com.dradenor.doc_common.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import com.dradenor.doc_common.ui.theme.colorEnabled
import com.dradenor.doc_common.ui.theme.colorDisabled
import com.dradenor.doc_common.util.noRippleClickable

/**
 * Components：编辑按钮
 */
@Composable
fun EditBottomButton(
    deleteEnable: Boolean = false,
    mergeEnable: Boolean = false,
    renameEnable: Boolean = false,
    mergeVisible: Boolean = true,
    delete: () -> Unit = {},
    merge: () -> Unit = {},
    rename: () -> Unit = {}
) {


    // The outer column stacks the divider over the action row. The row's 8dp top and bottom
    // padding leaves 44dp of its 60dp height for a 24dp icon, the 4dp label padding and the 11sp
    // label.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 第1行 分割线
        Image(
            painter = painterResource(id = R.drawable.dcl_ic_edit_button_shadow),
            contentDescription = "",
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp),
            contentScale = ContentScale.FillWidth
        )

        // 第2行 三个按钮
        Row(
            modifier = Modifier
                .height(60.dp)
                .fillMaxWidth()
                .background(Color.White)
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When merge is hidden, its column and the spacer after it are both skipped. The
            // centered row then holds only rename, one 60dp gap and delete, with no gap before
            // rename.
            if(mergeVisible) {
                // 左侧的合并
                Column(
                    modifier = Modifier.noRippleClickable { if (mergeEnable) merge() },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A disabled action stays clickable, but the lambda checks the flag and does
                    // nothing. The description uses the same string as the label in both states,
                    // so screen readers do not announce whether the action is enabled.
                    Image(
                        painter = painterResource(id = if (mergeEnable) R.drawable.dcl_ic_merge_enabled else R.drawable.dcl_ic_merge_disabled),
                        contentDescription = stringResource(id = R.string.dcl_merge),
                        modifier = Modifier
                            .size(24.dp),
                        contentScale = ContentScale.FillBounds
                    )

                    // 文字
                    Text(
                        text = stringResource(id = R.string.dcl_merge),
                        modifier = Modifier.padding(top = 4.dp),
                        color = if (mergeEnable) ThemeColors.colorEnabled() else ThemeColors.colorDisabled(),
                        fontSize = 11.sp
                    )
                }
                // This gap sits inside the merge branch, so hiding merge also removes the spacing
                // that belonged to it.
                Spacer(modifier = Modifier.width(60.dp))

            }
            // 重命名
            Column(
                modifier = Modifier.noRippleClickable { if (renameEnable) rename()  },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The rename icon, its label color and its click are all driven by renameEnable,
                // the same pattern as merge.
                Image(
                    painter = painterResource(id = if (renameEnable) R.drawable.dcl_ic_rename else R.drawable.dcl_ic_rename_disabled),
                    contentDescription = stringResource(id = R.string.dcl_rename),
                    modifier = Modifier
                        .size(24.dp),
                    contentScale = ContentScale.FillBounds
                )

                // 文字
                Text(
                    text = stringResource(id = R.string.dcl_rename),
                    modifier = Modifier.padding(top = 4.dp),
                    color = if (renameEnable) ThemeColors.colorEnabled() else ThemeColors.colorDisabled(),
                    fontSize = 11.sp
                )
            }
            // Rename and delete are always shown, so this gap is unconditional. With merge visible
            // the row uses two 60dp gaps, and with merge hidden it uses one.
            Spacer(modifier = Modifier.width(60.dp))

            // 右侧的删除
            Column(
                modifier = Modifier.noRippleClickable { if (deleteEnable) delete() },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The delete icon, its label color and its callback are all controlled by
                // deleteEnable. A tap while deleteEnable is false reaches the handler but never
                // calls delete.
                Image(
                    painter = painterResource(id = if (deleteEnable) R.drawable.dcl_ic_delete_enabled else R.drawable.dcl_ic_delete_disabled),
                    contentDescription = stringResource(id = R.string.dcl_delete),
                    modifier = Modifier
                        .size(24.dp),
                    contentScale = ContentScale.FillBounds
                )

                // 文字
                Text(
                    text = stringResource(id = R.string.dcl_delete),
                    modifier = Modifier.padding(top = 4.dp),
                    color = if (deleteEnable) ThemeColors.colorEnabled() else ThemeColors.colorDisabled(),
                    fontSize = 11.sp
                )
            }


        }

    }
}
