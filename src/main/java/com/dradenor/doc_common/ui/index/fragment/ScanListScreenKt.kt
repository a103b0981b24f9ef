package com.dradenor.doc_common.ui.index.fragment

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Empty composable content
private val listLambda1: @Composable () -> Unit = {
}

/**
 * 16dp gap for a lazy list item; unlike listLambda1 it needs LazyItemScope as receiver.
 */
private val listSpacer16: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(16.dp))
}

/**
 * Taller 66dp gap, sized separately from the 16dp spacer.
 */
private val listSpacer66: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(66.dp))
}
