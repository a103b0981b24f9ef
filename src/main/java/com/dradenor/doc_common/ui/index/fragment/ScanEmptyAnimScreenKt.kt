/*
 * Holds private lazy-list item contents for an empty state: four 24 dp vertical spacers and two
 * identical text items reading "当前没有文件" in dark grey at 14 sp. Each is typed as a LazyItemScope
 * extension, so it can be passed straight to item(content = ...).
 */
package com.dradenor.doc_common.ui.index.fragment

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Declared once at file level, so every use shares one lambda instance instead of building a new
 * one on each recomposition.
 */
private val emptySpacer1: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(24.dp))
}

private val emptyText2: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "当前没有文件",
        color = Color(0xFF1B1E29),
        fontSize = 14.sp
    )
}

private val emptySpacer3: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(24.dp))
}

private val emptySpacer4: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(24.dp))
}

private val emptySpacer5: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(24.dp))
}

private val emptyText6: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "当前没有文件",
        color = Color(0xFF1B1E29),
        fontSize = 14.sp
    )
}

private val emptySpacer7: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(24.dp))
}
