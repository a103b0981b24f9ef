package com.dradenor.doc_common.ui.widget

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.textColor

/**
 * 重命名对话框中的文案
 */
val renameDialogContent: @Composable () -> Unit = {
    Text(
        text = "输入文件名称",
        color = ThemeColors.textColor(),
        fontSize = 16.sp,
    )
}
