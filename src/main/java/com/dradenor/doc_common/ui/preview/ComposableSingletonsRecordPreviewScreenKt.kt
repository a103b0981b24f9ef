/*
 * Holds one spacer lambda for lazy list rows in a singleton object, so the same instance is reused
 * by every caller instead of being created anew each time.
 */
package com.dradenor.doc_common.ui.preview

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsRecordPreviewScreenKt {

    // List item that only adds a 16dp horizontal gap
    @JvmField
    val itemSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.width(16.dp))
    }
}
