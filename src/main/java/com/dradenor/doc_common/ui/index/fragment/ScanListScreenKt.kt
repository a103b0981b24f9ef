/*
 * Renders the scan records screen from DcScanViewModel state: a row of two equal-width action
 * buttons, then a body chosen by the current PageState. A successful state carries an ordered map
 * from tab title to records, which ScanListTabs turns into a scrollable tab row, a sort label and
 * a horizontal pager with one lazy list per tab. One PagerState is shared by the tab row and the
 * pager, so the selected tab and the visible page stay in step. Sort clicks go back to the view
 * model, and the new uiState it emits drives the next recomposition.
 */
package com.dradenor.doc_common.ui.index.fragment

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dradenor.doc_common.util.CommonErrorView
import com.dradenor.doc_common.util.commonLoadingView
import com.dradenor.doc_common.util.noRippleClickable
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState

// Empty composable content
private val listLambda1: @Composable () -> Unit = {
}

private val listSpacer16: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(16.dp))
}

private val listSpacer66: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(66.dp))
}

/**
 * The records list of DcScanFragment: the import and scan buttons, then the owner's records in tabs
 * ("全部" and one tab per scan tag) with the sort toggle; no records show the empty state.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun ScanListScreen(
    viewModel: DcScanViewModel,
    onIcPDFUploadClick: () -> Unit,
    onIcScanClick: () -> Unit
) {
    // Collects uiState only while the lifecycle is at least STARTED, and each emitted value
    // recomposes the whole screen, buttons included.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            ScanListTitleButton("导入PDF", Modifier.weight(1f), onIcPDFUploadClick)
            ScanListTitleButton("拍照扫描", Modifier.weight(1f), onIcScanClick)
        }
        when (val pageState = uiState.pageState) {
            is PageState.Loading -> commonLoadingView()
            is PageState.Error -> CommonErrorView()
            is PageState.Success -> {
                // Entries keep the map's iteration order, and both titles and pages are derived
                // from this one list, so page i always shows the records of title i.
                val tabs = pageState.map.entries.toList()
                // Emptiness is judged by the first tab alone, so the map must hold at least one
                // entry, since first() throws on an empty list.
                if (tabs.first().value.isEmpty()) {
                    ScanEmptyScreen()
                } else {
                    ScanListTabs(tabs.map { it.key }, tabs.map { it.value }, uiState.isDescSort, uiState.tipId) {
                        viewModel.toggleSort()
                    }
                }
            }
            else -> {}
        }
    }
}

@Composable
private fun ScanListTitleButton(text: String, modifier: Modifier, onClick: () -> Unit) {
    Box(
        modifier = modifier
            .height(44.dp)
            .background(Color(0xFFF7F8FC), RoundedCornerShape(12.dp))
            .noRippleClickable(onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = Color(0xFF1B1E29), fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

@OptIn(ExperimentalPagerApi::class)
@Composable
private fun ScanListTabs(
    titles: List<String>,
    pages: List<List<com.dradenor.doc_common.db.entity.ScanEntity>>,
    isDescSort: Boolean,
    tipId: String,
    onSortClick: () -> Unit
) {
    val context = LocalContext.current
    // This scope is cancelled when ScanListTabs leaves composition, which bounds any coroutine the
    // tab click handler launches.
    val scope = rememberCoroutineScope()
    // One remembered state starts at page 0 and survives recomposition, and both the tab row and
    // the pager read it.
    val pagerState = rememberPagerState()
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Clamps the highlighted index to the last tab. For example, if the pager is on page 3 and
        // a new state brings only 2 tabs, the row highlights index 1 rather than a tab that no
        // longer exists.
        ScrollableTabRow(
            selectedTabIndex = pagerState.currentPage.coerceAtMost(titles.size - 1),
            modifier = Modifier.weight(1f),
            backgroundColor = Color.White,
            edgePadding = 16.dp,
            divider = {}
        ) {
            titles.forEachIndexed { index, title ->
                Tab(
                    selected = pagerState.currentPage == index,
                    onClick = ScanTabTitleClick(title, scope, pagerState, index)
                ) {
                    with(ScanTabCustomTab(pagerState, index, title)) { invoke() }
                }
            }
        }
        // The label flips only after the view model changes isDescSort and a new state arrives,
        // because the click itself changes nothing locally.
        Text(
            text = if (isDescSort) "最新优先" else "最早优先",
            modifier = Modifier.padding(horizontal = 16.dp).noRippleClickable(onSortClick),
            color = Color(0xFF555966),
            fontSize = 13.sp
        )
    }
    // The page count equals the title count, so pages[page] stays within range.
    HorizontalPager(count = titles.size, state = pagerState) { page ->
        val records = pages[page]
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // The 16 dp gap before the first record and the 66 dp gap after the last are list
            // items, so they scroll together with the records.
            item(content = listSpacer16)
            items(records.size) { index ->
                with(ScanTabContentItem(records, tipId, context, page)) { invoke(index) }
            }
            item(content = listSpacer66)
        }
    }
}
