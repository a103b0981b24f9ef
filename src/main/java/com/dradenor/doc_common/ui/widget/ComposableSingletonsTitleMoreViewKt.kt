/*
 * Two lazy-list item contents, each inserting a 5 dp vertical gap between list entries.
 */
package com.dradenor.doc_common.ui.widget

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// 列表中的间隔项
val spacerItemContent1: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(5.dp))
}

/**
 * Same 5 dp gap as the one above, kept as a separate value.
 */
val spacerItemContent2: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(5.dp))
}
