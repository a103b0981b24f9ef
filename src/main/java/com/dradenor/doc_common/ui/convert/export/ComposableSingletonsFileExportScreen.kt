/*
 * Keeps two reusable lazy-list item bodies that each draw only a blank vertical gap, 12 dp or 16
 * dp tall.
 */
package com.dradenor.doc_common.ui.convert.export

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Spacer items shared by the file export list.
object ComposableSingletonsFileExportScreenKt {

    /**
     * Because this is a stored val, each access returns the same lambda instance.
     */
    val spacer12Item: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(12.dp))
    }

    val spacer16Item: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }
}
