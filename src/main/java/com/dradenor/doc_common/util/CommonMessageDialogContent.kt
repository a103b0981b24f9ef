/*
 * Builds the inner layout of a message dialog with Jetpack Compose, as one ConstraintLayout whose
 * four blocks are chained top to bottom: title row, divider, scrollable content and button row.
 * Each block is always composed, but its height or width drops to zero when its input is null,
 * empty or switched off, so the blocks below move up without any branching on the layout itself.
 * The two button callbacks are wired by position: the left (negative) button calls
 * onLeftButtonClick and the right (positive) button calls onRightButtonClick.
 */
package com.dradenor.doc_common.util

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import com.dradenor.doc_common.R
import com.dradenor.doc_common.ui.theme.ThemeColors

/**
 * 通用消息弹窗的主体
 * 包含标题，内容，左右按钮，都可按需隐藏
 */
@Composable
fun CommonMessageDialogContent(
    title: String? = null,
    content: String?,
    @DrawableRes leftResId: Int?,
    @DrawableRes rightResId: Int?,
    buttonPositiveText: String?,
    buttonNegativeText: String?,
    hasTitleLine: Boolean = false,
    onLeftButtonClick: () -> Unit,
    onRightButtonClick: () -> Unit
) {
    ConstraintLayout(Modifier.fillMaxSize()) {
        // Each of the four references is bound to exactly one child below, and each child's top
        // links to the reference above it.
        val (refTitle, refContent, refButtons, refDivider) = createRefs()
        //region title
        Box(Modifier.constrainAs(refTitle) {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            // 无标题时不占高度
            height = if (title.isNullOrEmpty()) Dimension.value(0.dp) else Dimension.wrapContent
        }) {
            // The Text is composed even with no title, as an empty string; with maxLines = 1, a
            // long title stays on a single line instead of wrapping.
            Text(
                text = title ?: "",
                color = ThemeColors.dialogTitleColor(),
                fontSize = dimensionResource(R.dimen.common_text_size_23).safeSpToSp(),
                fontWeight = FontWeight.W500,
                textAlign = TextAlign.Center,
                maxLines = 1,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = dimensionResource(R.dimen.common_ui_dialog_layout_margin),
                        top = 28.dp,
                        end = dimensionResource(R.dimen.common_ui_dialog_layout_margin)
                    ),
            )
            // The optional icon sits vertically centred at the start of the title box and overlaps
            // the title text; no click handler is attached to it.
            leftResId?.let {
                Image(
                    painter = painterResource(leftResId), "",
                    modifier = Modifier.align(Alignment.CenterStart)
                )
            }
            // This icon is mirrored to the end of the box and pulled inward by the close-icon
            // margin.
            rightResId?.let {
                Image(
                    painter = painterResource(id = rightResId), "",
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(
                            end = dimensionResource(R.dimen.common_ui_dialog_close_icon_margin)
                        )
                )
            }
        }
        //endregion
        //region tle下的黑线分割
        Box(
            modifier = Modifier
                .constrainAs(refDivider) {
                    // The divider hangs from the title's bottom edge, so it sits at the very top
                    // when the title has collapsed to zero height. Padding comes before background
                    // in the chain, so the 0.5dp line is painted 15dp in from each side.
                    top.linkTo(refTitle.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    // 不需要分割线时宽度为0
                    width = if (hasTitleLine) Dimension.fillToConstraints else Dimension.value(0.dp)
                }
                .height(0.5.dp)
                .padding(start = 15.dp, end = 15.dp)
                .background(color = colorResource(R.color.skin_line_1))
        )
        //endregion
        //region content
        Box(
            modifier = Modifier
                .constrainAs(refContent) {
                    // The 16dp gap is used only under a visible title. Without a title, the text's
                    // own 28dp top padding below gives the same top inset as the title's padding.
                    // For example, with no title the content text starts 28dp from the top.
                    top.linkTo(refDivider.bottom, if (title.isNullOrEmpty()) 0.dp else 16.dp)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                    height = if (content.isNullOrEmpty()) Dimension.value(0.dp) else Dimension.wrapContent
                }
                .requiredHeightIn(max = 500.dp)
        ) {
            // The surrounding Box caps the height at 500dp, so the LazyColumn scrolls long content
            // instead of letting the dialog grow past that height.
            LazyColumn(
                modifier = Modifier.fillMaxWidth()
            ) {
                item {
                    // The Box is already zero-height for empty content; this check also skips
                    // composing an empty Text.
                    if (!content.isNullOrEmpty()) {
                        Text(
                            text = content,
                            textAlign = TextAlign.Left,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    start = dimensionResource(R.dimen.common_ui_dialog_layout_margin),
                                    top = if (title.isNullOrEmpty()) 28.dp else 0.dp,
                                    end = dimensionResource(R.dimen.common_ui_dialog_layout_margin),
                                    bottom = 16.dp
                                )
                        )
                    }
                }
            }
        }
        //endregion
        //region buttons
        Row(
            Modifier
                .constrainAs(refButtons) {
                    // The row is linked to both the content's bottom and the parent's bottom with
                    // a fixed height, so it is placed between those two edges using
                    // ConstraintLayout's default centred bias.
                    top.linkTo(refContent.bottom)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                    // 两个按钮都没有时不占高度
                    height = if (buttonNegativeText.isNullOrEmpty() && buttonPositiveText.isNullOrEmpty()) {
                        Dimension.value(0.dp)
                    } else {
                        // A single non-empty label is enough to give the row its full 44dp height.
                        Dimension.value(44.dp)
                    }
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The negative button always takes the left slot. Its weight of 1f makes it fill the
            // whole row when it is the only button.
            if (!buttonNegativeText.isNullOrEmpty()) {
                Box(modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .background(
                        color = ThemeColors.negativeButtonColor(),
                        shape = RoundedCornerShape(dimensionResource(id = R.dimen.uxc_button_radius))
                    )
                    .noRippleClickable {
                        // The negative button is tied to the left callback by position, not by
                        // meaning.
                        onLeftButtonClick()
                    },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = buttonNegativeText,
                        color = colorResource(
                            R.color.uxc_btn_text_functionc_normal,
                        ),
                        fontSize = dimensionResource(R.dimen.uxc_button_text_size_16).safeSpToSp(),
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.W500
                    )
                }
            }
            // The 10dp gap appears only when both labels are non-empty. The two weighted boxes
            // then split the remaining width evenly, so each gets (row width − 10dp) / 2.
            if (buttonNegativeText?.isNotEmpty() == true && buttonPositiveText?.isNotEmpty() == true) {
                Spacer(modifier = Modifier.width(10.dp))
            }
            // The positive button takes the right slot, or the whole row when the negative label
            // is null or empty.
            if (!buttonPositiveText.isNullOrEmpty()) {
                Box(modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .background(
                        color = ThemeColors.positiveButtonColor(),
                        shape = RoundedCornerShape(dimensionResource(id = R.dimen.uxc_button_radius))
                    )
                    .noRippleClickable {
                        // The positive button is tied to the right callback by position.
                        onRightButtonClick()
                    },
                    contentAlignment = Alignment.Center
                ) {
                    // This label uses a different colour resource from the negative label;
                    // otherwise its size, weight and alignment are the same.
                    Text(
                        text = buttonPositiveText,
                        color = colorResource(
                            id = R.color.uxc_btn_text_functiona_normal,
                        ),
                        fontSize = dimensionResource(R.dimen.uxc_button_text_size_16).safeSpToSp(),
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.W500
                    )
                }
            }
        }
        //endregion
    }
}
