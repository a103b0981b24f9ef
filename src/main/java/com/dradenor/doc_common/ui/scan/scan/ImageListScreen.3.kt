package com.dradenor.doc_common.ui.scan.scan

import logging.Logger
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dradenor.doc_common.R
import com.dradenor.doc_common.util.noRippleClickable
import functions.ClickAction

private val logger = Logger.getLogger("ImageListScreen")

/**
 * These extensions only forward to value. counter and intValue read and write the same state.
 */
private var MutableState<Int>.intValue: Int
    get() = value
    set(value) { this.value = value }

private val MutableState<Boolean>.booleanValue: Boolean
    get() = value

private var MutableState<Int>.counter: Int
    get() = value
    set(value) { this.value = value }

/**
 * 图片编辑标题组件
 *
 * @param title 标题文本
 * @param statusBarHeight 状态栏高度
 * @param navigateToBack 返回按钮点击回调
 * @param showMore 更多按钮点击回调
 * @param toWord 转Word回调
 * @param addOrEditMode 为 true 时不显示右侧"更多"按钮
 */
@Composable
fun ImageEditTitle(
    title: String = "",
    statusBarHeight: Int = 24,
    navigateToBack: ClickAction = {},
    showMore: ClickAction ={},
    toWord: ClickAction = {},
    addOrEditMode: Boolean
) {
    // Total height is 48dp plus the status bar height, and the same value is used as top padding.
    // This keeps a 48dp content band below the status bar. With the default of 24, the row is 72dp
    // tall.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height((48.dp + statusBarHeight.dp))
            .padding(start = 16.dp, end = 16.dp, top = statusBarHeight.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 28dp box with 14dp corners draws as a white circle behind the back icon.
        Box(
            modifier =  Modifier
                .size(28.dp)
                .background(Color.White, RoundedCornerShape(14.dp))
                .noRippleClickable { navigateToBack() },
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = painterResource(id = R.drawable.dcl_ic_image_preview_back_new),
                contentDescription = "",
                modifier = Modifier.align(Alignment.Center),
                contentScale = ContentScale.FillBounds
            )
        }
        // weight(1f) gives this box all the width left after the fixed 28dp buttons. That pushes
        // the more button to the far end even though the arrangement is Start.
        Box(
            modifier = Modifier
                .weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // The shown text is the fixed string "文档处理". The title parameter is not used here.
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = "文档处理",
                fontSize = 17.sp,
                color = Color(0xFF141414)
            )
        }
        // In add or edit mode the more button is left out. The weighted title box then takes the
        // freed width, so the centred title shifts toward the right.
        if(!addOrEditMode){
            Box(
                modifier =  Modifier
                    .size(28.dp)
                    .background(Color.White, RoundedCornerShape(14.dp))
                    .noRippleClickable { showMore() },
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painterResource(id = R.drawable.scan_ic_more),
                    contentDescription = "",
                    modifier = Modifier.align(Alignment.Center),
                    contentScale = ContentScale.FillBounds
                )
            }
        }

    }
}
