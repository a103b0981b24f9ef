package com.dradenor.doc_common.ui.widget

import androidx.compose.material.TabRowDefaults
import androidx.compose.runtime.Composable

/**
 * Tab 栏默认分割线
 */
val tabRowContent: @Composable () -> Unit = {
    TabRowDefaults.Divider()
}
