/*
 * Adds the bottom row's tools to a LazyListScope; each tool is an icon with a label that calls one
 * constructor callback. The order is fixed: continue-add, optional edit, to-Word, extract text,
 * to-Excel, page manager, then an end item. The class is itself a function of LazyListScope, so it
 * can be passed where list content is expected.
 */
package com.dradenor.doc_common.ui.preview

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dradenor.doc_common.R
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.labelTextColor
import com.dradenor.doc_common.util.noRippleClickable

// Items of the preview screen's bottom tool row.
internal class PreviewBottomRowContent(
    private val showEdit: Boolean,
    private val continueAdd: () -> Unit,
    private val editImage: () -> Unit,
    private val toWord: () -> Unit,
    private val extractText: () -> Unit,
    private val toExcel: () -> Unit,
    private val managerPage: () -> Unit
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        with(scope) {
            // ContinueAddItem is built and then invoked with the item scope, unlike the items
            // called directly as composables.
            item { ContinueAddItem(continueAdd)(this) }
            // When showEdit is false, the edit item is left out and every later item moves up one
            // position.
            if (showEdit) {
                item { EditImageItem(editImage) }
            }
            item { ToWordItem(toWord) }
            item { ExtractTextItem(extractText) }
            item {
                // The modifier sits on the column, so the icon and label together form one tap
                // target for toExcel.
                Column(
                    modifier = Modifier.noRippleClickable { toExcel() },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painterResource(id = R.drawable.dcl_ic_to_excel),
                        stringResource(R.string.dcl_to_excel),
                        modifier = Modifier.size(24.dp),
                        contentScale = ContentScale.FillBounds,
                    )
                    // This leaves a 3 dp gap between the 24 dp icon and the 11 sp label.
                    Spacer(modifier = Modifier.height(3.dp))
                    Text(
                        text = stringResource(R.string.dcl_to_excel),
                        color = ThemeColors.labelTextColor(),
                        fontSize = 11.sp
                    )
                }
            }
            item {
                Column(
                    modifier = Modifier.noRippleClickable { managerPage() },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The description and label here are a fixed literal rather than a string
                    // resource like the Excel item's.
                    Image(
                        painterResource(id = R.drawable.dcl_ic_manager_page),
                        "页面管理",
                        modifier = Modifier.size(24.dp),
                        contentScale = ContentScale.FillBounds,
                    )
                    Spacer(modifier = Modifier.height(3.dp))
                    Text(text = "页面管理", color = ThemeColors.labelTextColor(), fontSize = 11.sp)
                }
            }
            // Added last so the end item always follows every tool button.
            item { PreviewBottomEndItem() }
        }
    }
}
