/*
 * Adds an empty horizontal gap whose width in dp is half of screenWidth minus 54, using integer
 * division. For example, a screenWidth of 360 gives 126 dp.
 */
package com.dradenor.doc_common.ui.preview

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * describe：占位
 */
class BigImageSpacerItem(
    private val screenWidth: Int
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Spacer(
            Modifier.width(
                (screenWidth / 2 - 54).dp
            )
        )
    }
}
