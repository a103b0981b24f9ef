/*
 * Draws a pager tab label as text followed by a 6dp gap. The label is styled by whether the
 * pager's current page equals this tab's index. Reading currentPage during composition makes the
 * label restyle whenever the page changes.
 */
package com.dradenor.doc_common.ui.index.fragment

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.pager.PagerState

internal class ScanTabCustomTab(private val pagerState: PagerState,
                                private val index: Int,
                                private val title: String) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column {
            // The selected tab is darker and bold. The others are lighter, and a null weight
            // leaves them at the default weight.
            Text(
                text = title,
                color = Color(if (pagerState.currentPage == index) 0xff1B1E29 else 0xff555966),
                fontSize = 16.sp,
                fontWeight = if (pagerState.currentPage == index) FontWeight.Bold else null
            )
            Spacer(Modifier.height(6.dp))
        }
    }
}
