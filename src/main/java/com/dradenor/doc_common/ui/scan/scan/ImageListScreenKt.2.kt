package com.dradenor.doc_common.ui.scan.scan

import logging.Logger
import display.DensityUtil
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.MutableLiveData
import com.dradenor.doc_common.R
import com.dradenor.doc_common.common.FilterModeItem
import com.dradenor.doc_common.common.FilterModeSource
import com.dradenor.doc_common.data.FilterType
import com.dradenor.doc_common.util.DocLogger
import com.dradenor.doc_common.util.noRippleClickable

private val logger = Logger.create("ImageListScreen")

@Composable
fun ImageButtonsCard(
    imageTaskState: MutableLiveData<Int>? = null,
    applyToAll: Boolean = false,
    pageCount: Int = 100,
    selectedMode: Int = FilterType.AUTO.modeValue,
    applyToAllChanged: () -> Unit = {},
    modeSelect: (Int) -> Unit = {},
    filterClick: () -> Unit = {},
) {
    // A missing task state counts as 1, which blocks all clicks
    val state = imageTaskState?.observeAsState()

    // Changes only when a non-crop mode is selected, and is read only in the log line below.
    var changePanelKey by remember {
        mutableStateOf(0)
    }
    // Panel 1 maps to scroll index 0 and panel 2 to scroll index 5. Any value other than 1 is
    // treated as panel 2 when scrolling.
    var panelType by remember {
        mutableStateOf(1)
    }

    // True only from a tab click until the scroll animation finishes. While it is set, scroll
    // position does not update panelType.
    var clickTab by remember { mutableStateOf(false) }


    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .background(
                color = Color.White,
                shape = RoundedCornerShape(
                    12.dp
                )
            )
    ) {

        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 14.dp,
                        top = 11.dp,
                        end = 14.dp,
                        bottom = 9.dp
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {

                // The filter button calls filterClick whatever the task state is, unlike the other
                // buttons here.
                FilterButton(true) { filterClick() }
                Spacer(modifier = Modifier.weight(1.0f))

                // The apply-to-all toggle appears only when there is more than one page. With the
                // default pageCount of 100, it is shown.
                if (pageCount > 1) {
                    val checkRes =
                        if (applyToAll) R.drawable.scan_lib_filter_checked else R.drawable.scan_lib_filter_unchecked
                    Image(
                        painter = painterResource(id = checkRes),
                        stringResource(R.string.scan_lib_filter_apply),
                        contentScale = ContentScale.FillBounds,
                        modifier = Modifier
                            .height(16.dp)
                            .width(16.dp)
                            .noRippleClickable {
                                // A task state of 1, or no task state at all, makes the tap do
                                // nothing.
                                if ((state?.value ?: 1) != 1) {
                                    applyToAllChanged()
                                }
                            },
                    )

                    Text(
                        text = stringResource(R.string.scan_lib_filter_apply),
                        fontSize = 12.sp,
                        color = Color(0xFF141414),
                        modifier = Modifier
                            .padding(
                                start = 1.5.dp
                            )
                            .noRippleClickable {
                                if ((state?.value ?: 1) != 1) {
                                    applyToAllChanged()
                                }
                            }
                    )
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 6.dp
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                // Crop is kept outside the scrolling list, so it stays visible whichever panel is
                // scrolled into view.
                val cropMode = FilterModeItem(
                    R.drawable.scan_lib_filter_mode_crop,
                    R.string.scan_lib_filter_mode_crop,
                    FilterType.CROP.modeValue
                )

                Column(
                    modifier = Modifier
                        .width(56.dp)
                        .height(56.dp)
                        .background(
                            color = if (selectedMode == cropMode.modeValue) Color(0xFFF2F5F7) else Color.Transparent,
                            shape = RoundedCornerShape(8.dp)
                        )
                        .padding(top = 7.dp)
                        .noRippleClickable {
                            if ((state?.value ?: 1) != 1) {
                                modeSelect(cropMode.modeValue)
                            }
                        },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = cropMode.iconRes),
                        contentDescription = stringResource(id = cropMode.labelRes),
                        contentScale = ContentScale.FillBounds,
                        modifier = Modifier
                            .height(24.dp)
                            .width(24.dp)
                    )

                    Spacer(modifier = Modifier.height(1.dp))

                    Text(
                        text = stringResource(id = cropMode.labelRes),
                        fontSize = 11.sp,
                        color = if (selectedMode == cropMode.modeValue) Color(0xFF141414) else Color(0x8C141414)
                    )
                }

                // A thin vertical divider between the fixed crop entry and the scrolling mode
                // list.
                Spacer(modifier = Modifier
                    .width(0.5.dp)
                    .height(27.dp)
                    .background(Color(0x4D141414))
                )


                // Starts at 0, so the cells have zero size until the first layout pass reports the
                // row width.
                var itemWidth by remember { mutableStateOf(0) }
                // The list is chosen by panelType, and panelType is itself updated from this
                // list's scroll position. The two must stay consistent.
                val fetchModeList = FilterModeSource.modesFor(panelType)
                val lazyListState = rememberLazyListState()
                // A tab click scrolls to its panel; otherwise the scroll position selects the tab
                if (clickTab) {
                    // The key Any() is a fresh object on every composition, so each recomposition
                    // while clickTab is true restarts the effect; it stops only when clickTab is
                    // reset to false.
                    LaunchedEffect(Any()) {
                        when (panelType) {
                            1 -> {
                                lazyListState.animateScrollToItem(0)
                            }
                            else -> {
                                lazyListState.animateScrollToItem(5)
                            }
                        }
                        // Resetting the flag hands control back to the scroll position; if this
                        // line is skipped, the tab never follows the list again.
                        clickTab = false
                    }
                } else {
                    // Index 3 is the switch point between the two panels: once the fourth item is
                    // the first one visible, the second tab counts as selected. A tab click
                    // instead scrolls to item 0 or item 5.
                    if (lazyListState.firstVisibleItemIndex >= 3) {
                        // The check before each write leaves the state alone when the tab already
                        // matches, so a scroll frame that doesn't change the tab causes no
                        // recomposition.
                        if (panelType != 2) panelType = 2
                    } else if (panelType != 1) panelType = 1
                }
                LazyRow(
                    state = lazyListState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .onGloballyPositioned {
                            // Each cell is one fifth of the row's measured pixel width, rounded.
                            // For a 1000 px row that gives 200. The result is then used as a dp
                            // count, not a pixel count.
                            itemWidth = DensityUtil.round(it.size.width / 5f)
                        },
                ) {
                    items(fetchModeList.size) { it ->
                        val filterItem = fetchModeList[it]

                        // The same selectedMode comparison drives the background and the label
                        // color, so the two always agree.
                        val isSelected = (selectedMode == filterItem.modeValue)
                        Column(
                            modifier = Modifier
                                .padding(vertical = 6.dp)
                                .size((itemWidth).dp)
                                .background(
                                    color = if (isSelected) Color(0xFFF2F5F7) else Color.Transparent,
                                    shape = RoundedCornerShape(8.dp)
                                )
                                .noRippleClickable {
                                    if ((state?.value ?: 1) != 1) {
                                        modeSelect(filterItem.modeValue)
                                    }
                                },
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Image(
                                painter = painterResource(id = filterItem.iconRes),
                                contentDescription = stringResource(id = filterItem.labelRes),
                                contentScale = ContentScale.FillBounds,
                                modifier = Modifier.size(24.dp)
                            )

                            Spacer(modifier = Modifier.height(1.dp))

                            Text(
                                text = stringResource(id = filterItem.labelRes),
                                fontSize = 11.sp,
                                softWrap = false,
                                color = if (isSelected) Color(0xFF141414) else Color(0x8C141414)
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(10.dp))
        }

        // Keyed on selectedMode, so it runs once at first composition and again each time the mode
        // changes. Selecting crop does not bump changePanelKey.
        DisposableEffect(selectedMode) {
            DocLogger.getLogger()
                .d("ImageListScreen DisposableEffect selectedMode:$selectedMode changePanelKey:$changePanelKey")
            if (selectedMode != FilterType.CROP.modeValue) {
                changePanelKey++
            }
            onDispose {

            }
        }
    }
}
