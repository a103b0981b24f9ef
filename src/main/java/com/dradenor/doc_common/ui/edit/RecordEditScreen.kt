/*
 * Shows a multi-select editing screen over the scan records in the view model's state, where the
 * user can delete, merge or rename the chosen records. The screen collects model.state and keeps
 * the current selection as a Compose-held set of ScanEntity. It hands that set to
 * model.deleteRecords, mergeRecords and rename, passing navigation callbacks that the model calls
 * when it finishes. ListStatusContent draws the list body for each page state. The two helpers at
 * the end replace the selection with a new set, so state readers see a changed value.
 */
package com.dradenor.doc_common.ui.edit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.dradenor.doc_common.R
import com.dradenor.doc_common.db.entity.ScanEntity
import com.dradenor.doc_common.ui.widget.EditBottomButton
import com.dradenor.doc_common.ui.widget.EditTitle
import com.dradenor.doc_common.ui.widget.RecordListItem
import com.dradenor.doc_common.ui.widget.RenameDialog
import com.dradenor.doc_common.util.DateFormatter
import com.dradenor.doc_common.ui.index.fragment.PageState
import com.dradenor.doc_common.util.CommonErrorView
import com.dradenor.doc_common.util.CommonMessageDialog
import com.dradenor.doc_common.util.StatShowed
import com.dradenor.doc_common.util.commonEmptyView
import com.dradenor.doc_common.util.commonLoadingView

import tracking.EventTracker

@Composable
fun RecordEditScreen(
    model: DcScanEditorViewModel,
    statusBarHeight: Int,
    keyboardHeight: Int,
    selectedScanId: String,
    navigateToHome: () -> Unit = {},
    navigateToImageList: (String) -> Unit = {},
    statusBarMode: (Boolean) -> Unit = {}
) {
    val state by model.state.collectAsStateWithLifecycle()
    val pageState = state.pageState

    // Pre-selects the record whose scan id was passed in, if it is in the list
    val selectedRecordsState: MutableState<Set<ScanEntity>> = remember(pageState, selectedScanId) {
        if (pageState is PageState.Success) {
            val selectedRecord = pageState.records.firstOrNull { it.scanId == selectedScanId }
            if (selectedRecord != null) {
                mutableStateOf(setOf(selectedRecord))
            } else {
                mutableStateOf(emptySet())
            }
        } else {
            mutableStateOf(emptySet())
        }
    }
    val showDeleteConfirmDialogState = remember {
        mutableStateOf(false)
    }
    var showMergeOversizeDialog by remember {
        mutableStateOf(false)
    }
    var showRenameDialog by remember {
        mutableStateOf(false)
    }
    Column(
        modifier = Modifier
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val selectedCount = selectedRecordsState.value.size
        // Only the counts are compared. A Success list with no records and nothing selected would
        // therefore also count as all selected.
        val isAllSelected = pageState is PageState.Success &&
                selectedCount == pageState.records.size
        EditTitle(
            statusBarHeight = statusBarHeight,
            isSelectAll = isAllSelected,
            selectNum = selectedCount,
            navigateToHome = navigateToHome,
            select = {
                if (pageState is PageState.Success) {
                    // The header toggle applies to every record in the current list at once. It
                    // does nothing unless the page is in the Success state.
                    val allRecords = pageState.records.toTypedArray()
                    if (it) {
                        addSelectedRecords(selectedRecordsState, *allRecords)
                        EventTracker.track("GQL_002", "source_tab", "1")
                    } else {
                        removeSelectedRecords(selectedRecordsState, *allRecords)
                        EventTracker.track("GQL_003", "source_tab", "1")
                    }
                }
            }
        )
        // The Column's own scope is passed down so the Success branch can use weight to fill the
        // space between the title and the bottom buttons.
        ListStatusContent(
            scope = this,
            pageState = pageState,
            isSelected = { selectedRecordsState.value.contains(it) },
            select = { isSelected, record ->
                if (isSelected) {
                    if (pageState is PageState.Success) {
                        // The position is looked up only for the tracking event. indexOf returns
                        // -1 if the record is not in the current list.
                        val index = pageState.records.indexOf(record)
                        EventTracker.track("MDD_065", "checkboxIndex", index.toString())
                    }
                    addSelectedRecords(selectedRecordsState, record)
                } else {
                    if (pageState is PageState.Success) {
                        val index = pageState.records.indexOf(record)
                        EventTracker.track("MDD_066", "checkboxIndex", index.toString())
                    }
                    removeSelectedRecords(selectedRecordsState, record)
                }
            }
        )
        // The buttons are enabled by selection count: delete needs one or more, merge needs two or
        // more, and rename needs exactly one. With one record selected, delete and rename are on
        // and merge is off.
        val isShowEditBottomBarState = pageState is PageState.Success && selectedCount > 0
        val isMergeState = pageState is PageState.Success && selectedCount >= 2
        val isRenameState = pageState is PageState.Success && selectedCount == 1
        EditBottomButton(
            deleteEnable = isShowEditBottomBarState,
            mergeEnable = isMergeState,
            renameEnable = isRenameState,
            delete = {
                showDeleteConfirmDialogState.value = true
                EventTracker.track("GQL_009", "source_tab", "1")
            },
            merge = {
                EventTracker.track("HD9_043", "docsCount", "${selectedRecordsState.value.size}")
                model.mergeRecords(selectedRecordsState.value) { isOverLimit, targetScanId ->
                    when {
                        // The model reports whether the merge went over its limit. If it did, only
                        // the limit dialog is shown and there is no navigation. Otherwise the
                        // screen opens the image list for the scan id the model returns.
                        isOverLimit -> {
                            showMergeOversizeDialog = true
                        }

                        else -> navigateToImageList(targetScanId)
                    }
                }
            },
            rename = {
                showRenameDialog = true
                EventTracker.track("GQL_005", "source_tab", "1")
            }
        )
    }

    StatShowed(
        showDeleteConfirmDialogState.value,
        "GQL_010",
        "source_tab",
        "1"
    )

    // The dialog is composed only while the flag is true. Confirming passes the selection as it is
    // at tap time to deleteRecords, with navigateToHome as the completion. The flag is cleared
    // right after the call starts.
    if (showDeleteConfirmDialogState.value) {
        val title = stringResource(R.string.dcl_delete_tip_title)
        val msg = stringResource(R.string.dcl_delete_file_confirm_content)
        val btnText1 = stringResource(R.string.dcl_cancel)
        val btnText2 = stringResource(R.string.dcl_delete)
        CommonMessageDialog(
            onDismissRequest = {
                showDeleteConfirmDialogState.value = false
            },
            title = title,
            content = msg,
            buttonNegativeText = btnText1,
            buttonPositiveText = btnText2,
            onLeftButtonClick = {
                showDeleteConfirmDialogState.value = false
                EventTracker.track("GQL_011", "source_tab", "1")
            },
            onRightButtonClick = {
                model.deleteRecords(selectedRecordsState.value, navigateToHome)
                showDeleteConfirmDialogState.value = false
                EventTracker.track("GQL_012", "source_tab", "1")
            }
        )
    }

    // This dialog has a single button. Tapping it or dismissing the dialog both just clear the
    // flag.
    if (showMergeOversizeDialog) {
        val title = stringResource(R.string.scan_merge_limit_title)
        val msg = stringResource(R.string.scan_merge_limit_content)
        val btnText = stringResource(R.string.scan_iknow)
        CommonMessageDialog(
            onDismissRequest = {
                showMergeOversizeDialog = false
            },
            title = title,
            content = msg,
            buttonPositiveText = btnText,
            onRightButtonClick = {
                showMergeOversizeDialog = false
            }
        )
    }

    StatShowed(
        showRenameDialog,
        "HD9_049",
        "page",
        "1"
    )

    // The dialog is always composed and gets its visibility as a parameter. The filename comes
    // from the first selected record and falls back to an empty string when nothing is selected.
    // Rename is only enabled with exactly one selection, so first is that record.
    RenameDialog(
        visible = showRenameDialog,
        keyboardHeight = keyboardHeight,
        filename = selectedRecordsState.value.firstOrNull()?.name ?: "",
        rename = {
            val targetId = selectedRecordsState.value.firstOrNull()?.scanId ?: ""
            showRenameDialog = false
            model.rename(scanId = targetId, newName = it, completed = navigateToHome)
            EventTracker.track("HD9_050", "page", "1")
        },
        dismiss = {
            showRenameDialog = false
            EventTracker.track("HD9_051", "page", "1")
        }
    )

    val displayState = state
    // The delete and merge loading overlays are checked separately, so both can be drawn at once.
    // They come after the dialogs in composition order.
    if (displayState.showRemoveLoading) {
        val loadingText = stringResource(R.string.doc_trans_delete_file_waiting)
        commonLoadingView(message = loadingText)
    }
    if (displayState.showMergeLoading) {
        val loadingText = stringResource(R.string.scan_merge_file_waiting)
        commonLoadingView(message = loadingText)
    }
    // Keyed on Unit, this effect runs once when the screen enters composition. onDispose is empty,
    // so nothing reverses the status bar mode when the screen leaves.
    DisposableEffect(key1 = Unit, effect = {
        statusBarMode(true)
        onDispose {
        }
    })
}

/**
 * Chooses the list body from the page state: a loading view, the weighted record list, an empty
 * tip, or an error view. Any other state draws nothing.
 */
@Composable
private fun ListStatusContent(
    scope: ColumnScope,
    pageState: PageState,
    isSelected: (record: ScanEntity) -> Boolean,
    select: (isSelected: Boolean, record: ScanEntity) -> Unit
) {
    when (pageState) {
        is PageState.Loading -> {
            commonLoadingView()
        }

        is PageState.Success -> with(scope) {
            val records = pageState.records
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Items are built by index with no key, so each item's identity in the lazy
                    // list follows its position.
                    items(records.size) { index ->
                        val record = records[index]
                        RecordListItem(
                            image = record.cover,
                            title = record.name,
                            time = DateFormatter.formatTime(record.updateTime),
                            tag = record.scanTag,
                            isSelected = isSelected(record),
                            imageNumber = record.imageNum,
                            onItemClick = { select(!isSelected(record), record) },
                            onSelectClick = { select(it, record) }
                        )
                    }
                }
            }
        }

        is PageState.Empty -> {
            val emptyText = stringResource(R.string.doc_trans_no_record_edit)
            commonEmptyView(tips = emptyText)
        }

        is PageState.Error -> {
            CommonErrorView()
        }

        else -> {}
    }
}

private fun <T> addSelectedRecords(
    record: MutableState<Set<T>>,
    vararg needAddRecords: T
) {
    // A copy is made rather than mutating the held set in place. A mutated set would be the same
    // object, equal to itself, so the state would report no change. Duplicates are absorbed by set
    // rules; for example, {A} plus A and B gives {A, B}.
    record.value = record.value.toMutableSet().apply { addAll(needAddRecords) }
}

private fun <T> removeSelectedRecords(
    record: MutableState<Set<T>>,
    vararg needRemoveRecords: T
) {
    // Items not in the set are ignored. Removing only absent items gives a set equal to the old
    // one, which the state's default equality check treats as no change.
    record.value = record.value.toMutableSet().apply { removeAll(needRemoveRecords.toSet()) }
}
