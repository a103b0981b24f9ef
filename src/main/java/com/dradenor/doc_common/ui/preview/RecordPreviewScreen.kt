/*
 * Draws one record from the view model's collected UI state: the page list comes from a Success
 * pageState and is empty otherwise. One pagerState is shared by the pager, the turn buttons, the
 * thumbnails and the current-image lookups. Clicks leave through the host's callbacks with
 * recordId and the current page's image. The pages reload on each resume and when the registered
 * callback reports added pages.
 */
package com.dradenor.doc_common.ui.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.dradenor.doc_common.R
import com.dradenor.doc_common.data.ConvertResult
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.pageBackground
import com.dradenor.doc_common.ui.theme.primaryColor
import com.dradenor.doc_common.ui.theme.textPrimary
import com.dradenor.doc_common.ui.widget.RenameDialog
import com.dradenor.doc_common.ui.widget.TurnPageButtons
import com.dradenor.doc_common.util.LifecycleEffect
import com.dradenor.doc_common.util.noRippleClickable
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * One saved record: its pages in a pager (a tap opens the page full screen, a press shows the
 * page as it was taken), turn buttons, the thumbnails with an add tile, and the tools below
 * (add pages, edit, to Word / text / Excel, page management) with export, which picks the pages.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun RecordPreviewScreen(
    viewModel: RecordPreviewModel,
    statusBarHeight: Int,
    keyboardHeight: Int,
    setStatusBarDarkMode: (Boolean) -> Unit,
    finishActivity: () -> Unit,
    gotoAddCropPage: (String, String) -> Unit,
    gotoPhotoSortActivity: (String) -> Unit,
    showPermissionDialog: (String, String) -> Unit,
    askPermission: () -> Unit,
    startPreviewActivity: (Int) -> Unit,
    onRegisterCallback: ((Boolean) -> Unit) -> Unit,
) {
    val uiState by viewModel.uiStateFlow.collectAsStateWithLifecycle()
    // Loading or error states give an empty list, so the pager has no pages and the thumbnail row
    // holds only its spacers and the add tile.
    val pages: List<ImageBean> = (uiState.pageState as? ConvertResult.Success)?.list ?: emptyList()
    val pagerState = rememberPagerState()
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Index of the highlighted thumbnail, shared by the thumbnail items and the page collector
    // below, so swipes and thumbnail taps keep one selection.
    val selectedIndex = remember { mutableStateOf(0) }
    // One flag for all pages: while it is true, every page image loads its sourcePath instead of
    // resolvePath().
    val showOrigin = remember { mutableStateOf(false) }
    // Drives the RenameDialog at the end: the title tap sets it, and a confirmed rename or a
    // dismissal clears it.
    val showRename = remember { mutableStateOf(false) }
    val recordId = viewModel.recordId
    // A lambda, so the id is read from the pager at click time; an index past the list, as with no
    // pages, gives null and so an empty id.
    val currentImageId = { pages.getOrNull(CurrentPageProvider(pagerState)())?.imageId ?: "" }
    // Built once per composition and given both to the add tile and to the tool row, so both start
    // the same viewModel.appendImage call.
    val continueAdd = ContinueAddAction { viewModel.appendImage(AppendImageAction(askPermission)) }

    Column(
        Modifier
            .fillMaxSize()
            .background(ThemeColors.pageBackground())
    ) {
        // Title: back, the record's name (a tap renames it), select.
        Box(
            Modifier
                .fillMaxWidth()
                .height(48.dp + statusBarHeight.dp)
                .padding(start = 16.dp, top = statusBarHeight.dp, end = 16.dp)
        ) {
            Text(
                stringResource(R.string.dcl_back),
                Modifier
                    .align(Alignment.CenterStart)
                    .noRippleClickable { finishActivity() },
                color = ThemeColors.textPrimary(),
                fontSize = 14.sp
            )
            // The 56dp side padding keeps the centred name clear of the back and select texts; a
            // long name ends in an ellipsis on one line.
            Text(
                uiState.name,
                Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 56.dp)
                    .noRippleClickable { showRename.value = true },
                color = ThemeColors.textPrimary(),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Select, the Word, text and Excel tools and the export button all call
            // gotoAddCropPage with these same two arguments.
            Text(
                stringResource(R.string.dcl_select),
                Modifier
                    .align(Alignment.CenterEnd)
                    .noRippleClickable { gotoAddCropPage(recordId, currentImageId()) },
                color = ThemeColors.primaryColor(),
                fontSize = 14.sp
            )
        }
        // Only an Error replaces the pager; every other state, loading included, reaches the
        // pager, which then shows pages.size pages.
        when (val state = uiState.pageState) {
            is ConvertResult.Error -> Box(Modifier.weight(1f).fillMaxWidth(), Alignment.Center) {
                Text(state.message, color = ThemeColors.textPrimary())
            }
            else -> HorizontalPager(
                count = pages.size,
                state = pagerState,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) { page ->
                val bean = pages[page]
                // AsyncImage reloads when its model changes, so flipping showOrigin swaps every
                // page between its source path and its resolved path.
                AsyncImage(
                    model = if (showOrigin.value) bean.sourcePath else bean.resolvePath(),
                    contentDescription = "",
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp)
                        .pointerInput(bean.imageId) {
                            // Keyed on the image id, the detector restarts when this index shows
                            // another image after a refresh; page is passed with
                            // startPreviewActivity to PreviewImageAction.
                            detectTapGestures(
                                onPress = { offset -> PressShowOriginHandler { showOrigin.value = it }(this, offset) },
                                onTap = { PreviewImageAction(startPreviewActivity, page)() }
                            )
                        }
                )
            }
        }
        // Gets the pager's page and the page count; the callback's second argument picks the
        // direction, and the scroll is launched in the screen's coroutine scope.
        TurnPageButtons(
            currentPage = pagerState.currentPage,
            pageCount = pages.size,
            enableDrawableId = R.drawable.dcl_ic_turn_page_enable,
            disableDrawableId = R.drawable.dcl_ic_turn_page_disable
        ) { _, back ->
            scope.launch {
                if (back) ScrollToPreviousPage(pagerState)(this) else ScrollToNextPage(pagerState, pages)(this)
            }
        }
        Spacer(Modifier.height(12.dp))
        val screenWidth = LocalConfiguration.current.screenWidthDp
        // Thumbnail i sits at list index i + 1 behind the leading spacer, followed by the add tile
        // and a spacer sized from screenWidth; a listState scroll to page i's thumbnail must add
        // that 1.
        LazyRow(state = listState, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            item(content = ComposableSingletonsRecordPreviewScreenKt.itemSpacer)
            // Each thumbnail gets the whole page list, the shared selectedIndex, the coroutine
            // scope and pagerState, which ties it to both the selection and the pager.
            items(pages.size) { i -> ThumbnailItemContent(pages, selectedIndex, scope, pagerState)(this, i) }
            item { BigImageAddItem(continueAdd)(this) }
            item { BigImageSpacerItem(screenWidth)(this) }
        }
        Spacer(Modifier.height(12.dp))
        // Tools, and export at the end.
        ConstraintLayout(
            Modifier
                .fillMaxWidth()
                .height(64.dp)
                .background(Color.White)
        ) {
            val (tools, shade, export) = createRefs()
            // The row's content is the invoke of a PreviewBottomRowContent built here, passed as a
            // function reference; its clicks are the lambdas below.
            LazyRow(
                Modifier.constrainAs(tools, ExportButtonConstraints(export)),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.CenterVertically,
                content = PreviewBottomRowContent(
                    showEdit = true,
                    continueAdd = continueAdd,
                    editImage = EditImageClick { showPermissionDialog(recordId, currentImageId()) },
                    toWord = { gotoAddCropPage(recordId, currentImageId()) },
                    extractText = { gotoAddCropPage(recordId, currentImageId()) },
                    toExcel = { gotoAddCropPage(recordId, currentImageId()) },
                    managerPage = { gotoPhotoSortActivity(recordId) }
                )::invoke
            )
            Box(
                Modifier
                    .constrainAs(shade, PreviewBottomExportConstraints(export))
                    .width(12.dp)
                    .background(Color.White)
            )
            Box(
                Modifier
                    .constrainAs(export, PreviewBottomConstraints)
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    .background(ThemeColors.primaryColor(), RoundedCornerShape(8.dp))
                    .noRippleClickable(PreviewBottomExportAction { gotoAddCropPage(recordId, currentImageId()) }),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    stringResource(R.string.dcl_export),
                    Modifier.padding(horizontal = 20.dp),
                    color = Color.White,
                    fontSize = 15.sp
                )
            }
        }
    }
    // Drawn after the Column, so when visible it composes above the page; a rename calls
    // viewModel.rename and then hides the dialog.
    RenameDialog(
        visible = showRename.value,
        keyboardHeight = keyboardHeight,
        filename = uiState.name,
        rename = {
            viewModel.rename(recordId, it)
            showRename.value = false
        },
        dismiss = { showRename.value = false }
    )
    // The thumbnail row follows the pager once it turns (the first page needs no scroll, and the row
    // is not laid out yet when this starts).
    LaunchedEffect(pagerState) {
        // snapshotFlow emits only when currentPage changes; the effect is keyed on pagerState, so
        // this collection lives as long as that state object.
        snapshotFlow { pagerState.currentPage }.drop(1).collect(PageIndexCollector(selectedIndex, listState))
    }
    // Pages come back changed from the editor, the sort and the select screens.
    LifecycleEffect("RecordPreview", onResume = { viewModel.refresh() })
    // Keyed on Unit, this runs once when the screen enters composition: it sets the dark status
    // bar mode and registers a callback that refreshes only when pages were added.
    DisposableEffect(Unit) {
        setStatusBarDarkMode(true)
        onRegisterCallback { added -> if (added) viewModel.refresh() }
        RecordPreviewDisposable()
    }
}

/** The trailing gap of the tool row, so its last tool can scroll clear of the export button. */
@Composable
fun PreviewBottomEndItem() {
    Spacer(Modifier.width(16.dp))
}
