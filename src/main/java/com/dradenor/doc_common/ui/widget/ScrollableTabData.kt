package com.dradenor.doc_common.ui.widget

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.material.TabPosition
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScrollableTabData(
    private val scrollState: ScrollState,
    private val coroutineScope: CoroutineScope,
) {
    private var selectedIndex: Int? = null

    private fun Density.calculateScrollOffset(
        tab: TabPosition,
        edgeOffset: Int,
        tabPositions: List<TabPosition>
    ): Int {
        // Example: last tab right edge 400px, edgeOffset 52, maxValue 132 gives total 452 and
        // visible width 320.
        val totalTabRowWidth = tabPositions.last().right.roundToPx() + edgeOffset
        val visibleWidth = totalTabRowWidth - scrollState.maxValue
        val tabOffset = tab.left.roundToPx()
        val scrollerCenter = visibleWidth / 2
        val tabWidth = tab.width.roundToPx()
        // Offset that puts the tab's centre at the viewport centre, e.g. left 200, width 80: 200 -
        // (160 - 40) = 120.
        val centeredTabOffset = tabOffset - (scrollerCenter - tabWidth / 2)
        // How much space we have to scroll. If the visible width is <= to the total width, then
        // we have no space to scroll as everything is always visible.
        val availableSpace = (totalTabRowWidth - visibleWidth).coerceAtLeast(0)
        // Clamped so the scroll never goes before the start or past maxValue.
        return centeredTabOffset.coerceIn(0, availableSpace)
    }

    /**
     * Call this function when the tab's indicator layout is updated so that we can update the
     * scroll position to the proper location.
     */
    fun onLaidOut(
        density: Density,
        edgeOffset: Int,
        tabPositions: List<TabPosition>,
        selectedTabIndex: Int
    ) {
        // Scroll only when the selection changes, so repeated layout passes do not restart the
        // animation.
        if (selectedIndex != selectedTabIndex) {
            selectedIndex = selectedTabIndex
            val selectedTab = tabPositions.getOrNull(selectedTabIndex)
            // selectedTab can be null when the tab row is empty
            if (selectedTab != null) {
                val offset = density.calculateScrollOffset(selectedTab, edgeOffset, tabPositions)
                // Skip launching an animation when already at the target offset.
                if (scrollState.value != offset) {
                    coroutineScope.launch {
                        scrollState.animateScrollTo(
                            value = offset,
                            animationSpec = tabAnimationSpec()
                        )
                    }
                }
            }
        }
    }
}

/** The tab row's scroll to the selected tab. */
private fun tabAnimationSpec() = tween<Float>(durationMillis = 250, easing = FastOutSlowInEasing)
