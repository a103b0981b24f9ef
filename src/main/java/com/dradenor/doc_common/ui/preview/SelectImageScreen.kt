/*
 * Shows a page-selection screen for a record's images, with a title bar holding cancel and a
 * select-all toggle, a two-column grid of page thumbnails, and a bottom bar that exports or
 * deletes the chosen pages. SelectImageScreen reads the model's uiState, where
 * uiState.selectImages holds the current selection. A local SelectImageState keeps every page of
 * the record, taken from pageState when it is a ConvertResult.Success, plus the delete and rename
 * dialog flags. Each tap builds a new selection list and passes it to model.setSelectImages, and
 * the screen then redraws from the next uiState instead of changing anything locally. Export goes
 * through ExportFileDialog, whose format entries come from formatSelectImageDataList.
 */
package com.dradenor.doc_common.ui.preview

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.dradenor.doc_common.R
import com.dradenor.doc_common.data.ConvertResult
import com.dradenor.doc_common.data.FormatData
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.export.ShareType
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.accent
import com.dradenor.doc_common.ui.theme.indexBackground
import com.dradenor.doc_common.ui.theme.pageBackground
import com.dradenor.doc_common.ui.theme.textPrimary
import com.dradenor.doc_common.ui.widget.ConvertLoadingDialog
import com.dradenor.doc_common.ui.widget.ExportFileDialog
import com.dradenor.doc_common.ui.widget.RenameDialog
import com.dradenor.doc_common.util.CommonMessageDialog
import com.dradenor.doc_common.util.noRippleClickable
import com.dradenor.doc_common.util.StatShowed
import com.baidu.homework.common.ui.dialog.DialogUtil
import kotlin.math.ceil
import tracking.EventTracker

/**
 * Title bar that is 48dp tall plus statusBarHeight, read as dp; the top padding keeps the three
 * texts below the status bar. Every parameter has a default, so it can be shown with no arguments.
 * Cancel sits at the start, the title is centred and cut to one line with an ellipsis, and the
 * toggle sits at the end.
 */
@Composable
fun SelectImageTitle(
    title: String = "标题示例",
    statusBarHeight: Int = 48,
    isSelectAll: Boolean = false,
    back: () -> Unit = {},
    toggleState: () -> Unit = {}
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp + statusBarHeight.dp)
            .padding(
                start = 16.dp,
                end = 16.dp,
                top = statusBarHeight.dp,
                bottom = 0.dp
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .padding(end = 16.dp)
                .align(Alignment.CenterStart)
                .noRippleClickable {
                    back()
                },
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = stringResource(id = R.string.dcl_cancel),
                color = ThemeColors.textPrimary(),
                fontSize = 14.sp,
            )
        }
        Text(
            title,
            modifier = Modifier.align(Alignment.Center),
            color = ThemeColors.textPrimary(),
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Box(
            modifier = Modifier
                .padding(start = 16.dp)
                .align(Alignment.CenterEnd)
                .noRippleClickable {
                    toggleState()
                },
            contentAlignment = Alignment.TopStart
        ) {
            // The label names what a tap will do, select none when everything is already selected
            // and select all otherwise; toggleState itself decides which list results.
            Text(
                text = stringResource(id = if (isSelectAll) R.string.dcl_select_none else R.string.dcl_select_all),
                color = ThemeColors.accent(),
                fontSize = 14.sp,
            )
        }

    }
}

/**
 * Draws one grid row from the row index that SelectContent passes in, covering images at positions
 * index*2 and index*2+1. Each cell calls select with the opposite of its image's current
 * membership in selectImages, so select gets true only for an image that is not yet selected.
 * Membership uses List.contains, so it depends on ImageBean equality.
 */
@Composable
private fun ImageItemView(index: Int, images: List<ImageBean>, selectImages: List<ImageBean>, select: (Boolean, ImageBean) -> Unit) {
    // Shadows the parameter with the position of the left image; e.g. row 2 gives index 4, so the
    // cells show images[4] and images[5], labelled 5 and 6.
    val index = index * 2
    val left = images[index]
    // getOrNull is used because an odd image count leaves the last row with only a left image;
    // with 5 images, row 2 has right == null.
    val right = images.getOrNull(index + 1)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) with aspectRatio 0.7 gives both cells the same width and a height of width /
        // 0.7.
        Box(
            modifier = Modifier
                .weight(1f)
                .aspectRatio(0.7f)
                .clip(RoundedCornerShape(8.dp))
                .border(0.5.dp, Color(0xFFEFF0F5))
                .noRippleClickable {
                    select(!selectImages.contains(left), left)
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // FillBounds stretches the thumbnail to the cell and ignores the image's own
            // proportions.
            AsyncImage(
                left.resolvePath(),
                "",
                contentScale = ContentScale.FillBounds,
            )
            Box(
                modifier = Modifier.padding(8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Box(
                    modifier = Modifier
                        .size(21.dp)
                        .background(ThemeColors.indexBackground(), RoundedCornerShape(4.dp))
                        .align(Alignment.TopStart),
                    contentAlignment = Alignment.Center
                ) {
                    // One-based page number shown to the user.
                    Text(
                        text = (index + 1).toString(),
                        color = Color.White,
                        fontSize = 12.sp
                    )
                }
            }
            Box(
                modifier = Modifier
                    .padding(8.dp)
                    .align(Alignment.TopEnd),
                contentAlignment = Alignment.TopStart
            ) {
                // The checkbox icon uses the same contains check as the click, so the icon and the
                // next toggle always match.
                Image(
                    painter = painterResource(id = if (selectImages.contains(left)) R.drawable.dcl_ic_item_selected else R.drawable.dcl_ic_item_unselected),
                    contentDescription = "",
                    modifier = Modifier.size(24.dp),
                    contentScale = ContentScale.FillBounds,
                )
            }
        }
        Spacer(modifier = Modifier.width(10.dp))
        // An empty cell with the same weight and ratio keeps a lone left image at half width
        // instead of letting it stretch across the row.
        if (right == null) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .aspectRatio(0.7f),
            )
        } else {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .aspectRatio(0.7f)
                    .border(0.5.dp, Color(0xFFEFF0F5))
                    .clip(RoundedCornerShape(8.dp))
                    .noRippleClickable {
                        select(!selectImages.contains(right), right)
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                AsyncImage(
                    right.resolvePath(),
                    "",
                    contentScale = ContentScale.FillBounds,
                )
                Box(
                    modifier = Modifier.padding(8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Box(
                        modifier = Modifier
                            .size(21.dp)
                            .background(ThemeColors.indexBackground(), RoundedCornerShape(4.dp))
                            .align(Alignment.TopStart),
                        contentAlignment = Alignment.Center
                    ) {
                        // The right cell is one position further on, so its label is index + 2.
                        Text(
                            text = (index + 2).toString(),
                            color = Color.White,
                            fontSize = 12.sp
                        )
                    }
                }
                Box(
                    modifier = Modifier
                        .padding(8.dp)
                        .align(Alignment.TopEnd),
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        painter = painterResource(id = if (selectImages.contains(right)) R.drawable.dcl_ic_item_selected else R.drawable.dcl_ic_item_unselected),
                        contentDescription = "",
                        modifier = Modifier.size(24.dp),
                        contentScale = ContentScale.FillBounds,
                    )
                }
            }
        }
    }
}

/**
 * Bottom bar with two 88dp actions, export and delete. When hasSelected is false, both icons and
 * labels turn gray and a tap shows a toast instead of calling the action, so export and delete are
 * only invoked when at least one image is selected.
 */
@Composable
private fun SelectBottom(
    export: () -> Unit,
    delete: () -> Unit,
    hasSelected: Boolean,
) {
    Box(
       modifier = Modifier
           .fillMaxWidth()
           .height(60.dp)
           .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
       Row(
           modifier = Modifier
               .fillMaxHeight()
               .background(Color.White),
           horizontalArrangement = Arrangement.Start,
           verticalAlignment = Alignment.CenterVertically
       ) {
           Column(
               modifier = Modifier
                   .width(88.dp)
                   .noRippleClickable {
                       if (hasSelected) {
                           export()
                       } else {
                           DialogUtil.showToast("请选择要导出的文件")
                       }
                   },
               verticalArrangement = Arrangement.Top,
               horizontalAlignment = Alignment.CenterHorizontally
           ) {
               Image(
                   painter = painterResource(id = if (hasSelected) R.drawable.dcl_ic_export else R.drawable.dcl_ic_export_gray),
                   contentDescription = stringResource(R.string.dcl_export_select),
                   modifier = Modifier.size(24.dp),
                   contentScale = ContentScale.FillBounds
               )
               Spacer(modifier = Modifier.height(3.dp))
               Text(
                   stringResource(R.string.dcl_export_select),
                   color = if (hasSelected) ThemeColors.textPrimary() else Color(0xFFCBCDD6),
                   fontSize = 11.sp
               )
           }
           Column(
               modifier = Modifier
                   .width(88.dp)
                   .noRippleClickable {
                       if (hasSelected) {
                           delete()
                       } else {
                           DialogUtil.showToast("请选择删除的文件")
                       }
                   },
               verticalArrangement = Arrangement.Top,
               horizontalAlignment = Alignment.CenterHorizontally
           ) {
               Image(
                   painter = painterResource(id = if (hasSelected) R.drawable.dcl_ic_delete_op else R.drawable.dcl_ic_delete_disabled),
                   contentDescription = stringResource(R.string.dcl_delete),
                   modifier = Modifier.size(24.dp),
                   contentScale = ContentScale.FillBounds
               )
               Spacer(modifier = Modifier.height(3.dp))
               Text(
                   stringResource(R.string.dcl_delete),
                   color = if (hasSelected) ThemeColors.textPrimary() else Color(0xFFCBCDD6),
                   fontSize = 11.sp
               )
           }
       }
    }
}

/**
 * Fills the rest of the parent Column's height (weight 1f) with a lazy list of rows. The row count
 * rounds up, e.g. 5 images give ceil(2.5) = 3 rows, and the last row holds a single image.
 */
@Composable
private fun ColumnScope.SelectContent(images: List<ImageBean>, selectImages: List<ImageBean>, select: (Boolean, ImageBean) -> Unit) {
    // Two images per row
    val itemCount = ceil(images.size.toFloat() / 2).toInt()
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Only the row index is passed; ImageItemView turns it into image positions.
            items(itemCount) {
                ImageItemView(it, images, selectImages, select)
            }
        }
    }
}

/**
 * statusBarHeight goes to the title bar and keyboardHeight to the rename dialog. navigateToBack is
 * called with false on cancel and is also handed to the delete action. requestStoragePermission
 * receives the block that the save-to-album entry wants to run.
 */
@Composable
fun SelectImageScreen(
    model: RecordPreviewModel,
    statusBarHeight: Int,
    keyboardHeight: Int,
    statusBarMode: (Boolean) -> Unit,
    navigateToBack: (Boolean) -> Unit,
    requestStoragePermission: (() -> Unit) -> Unit,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // recomposition below reads the latest state it emitted.
    val uiState by model.uiStateFlow.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on uiState, so each new uiState rebuilds this holder: the page list is refreshed and
    // showDelete and showRename start again as false. If pageState is not a Success, the page list
    // is empty.
    val selectState = remember(uiState) {
        mutableStateOf(
            SelectImageState(
                selectImages = ArrayList<ImageBean>().apply {
                    // The local selectImages here is pageState; its Success list is every page
                    // shown in the grid, not the current selection.
                    val selectImages = uiState.pageState
                    if (selectImages is ConvertResult.Success) {
                        addAll(selectImages.list)
                    }
                },
            )
        )
    }
    // Also keyed on uiState, so the export entries capture the current name and selection. The
    // callback passed in closes the export dialog once an entry is used.
    val selectImageList = remember(uiState) {
        mutableStateOf(
            formatSelectImageDataList(
                context,
                uiState.name,
                uiState.selectImages,
                model,
                { model.setShowExportDialog(false) },
                requestStoragePermission
            )
        )
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeColors.pageBackground()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // True when the selection count equals the page count, e.g. 6 of 6; only the counts are
        // compared, not the items.
        val isSelectAll = selectState.value.selectImages.size == uiState.selectImages.size
        SelectImageTitle(
            title = stringResource(id = R.string.dcl_select_count, uiState.selectImages.size),
            statusBarHeight = statusBarHeight,
            isSelectAll = isSelectAll,
            back = {
                EventTracker.logEvent("MDD_127")
                navigateToBack(false)
            },
            toggleState = {
                val selectImages = selectState.value.selectImages.toMutableList()
                if (selectImages.size == uiState.selectImages.size) {
                    // Everything is selected, so the copy of all pages is cleared and the new
                    // selection is empty.
                    EventTracker.logEvent("MDD_128")
                    selectImages.clear()
                } else {
                    // Otherwise the list is cleared and refilled from the same page list, so the
                    // result is every page in page order, whatever was selected before.
                    EventTracker.logEvent("MDD_129")
                    selectImages.clear()
                    selectImages.addAll(selectState.value.selectImages)
                }
                model.setSelectImages(selectImages)
            }
        )
        // The grid gets all pages as its items and the model's selection for the checkmarks. The
        // lambda copies the selection, adds or removes one image and sends the new list to the
        // model. add appends, so the selection keeps tap order rather than page order, and because
        // ImageItemView only passes true for an unselected image, a tap adds no duplicate.
        SelectContent(selectState.value.selectImages, uiState.selectImages) { state, imageBean ->
            val selectImages = uiState.selectImages.toMutableList()
            if (state) {
                selectImages.add(imageBean)
            } else {
                selectImages.remove(imageBean)
            }
            model.setSelectImages(selectImages)
        }
        // Delete does not call the model here; it only sets showDelete, which opens the
        // confirmation dialog further below.
        SelectBottom(
            export =  {
                EventTracker.logEvent("MDD_130")
                model.setShowExportDialog(true)
            },
            delete = {
                EventTracker.logEvent("MDD_131")
                selectState.value = selectState.value.copy(showDelete = true)
            },
            hasSelected = uiState.selectImages.isNotEmpty(),
        )
    }
    StatShowed(uiState.showExportDialog, "HTT_70")
    // coverPath is the first selected image, or an empty string when nothing is selected; the
    // dialog's share, rename and dismiss actions are wired below.
    ExportFileDialog(
        visible = uiState.showExportDialog,
        imageCount = uiState.selectImages.size,
        filename = uiState.name,
        coverPath = uiState.selectImages.getOrNull(0)?.resolvePath() ?: "",
        shareTitle = stringResource(id = R.string.dcl_share_picture),
        formatDataList = selectImageList.value,
        share = {
            EventTracker.logEventWithParams("HTT_71", "shareType", when (it) {
                // Maps the chosen share target to a numeric code for the event, and any other type
                // logs 4; after the share call the export dialog is closed.
                ShareType.WE_CHAT -> "1"
                ShareType.QQ -> "2"
                ShareType.DINGDING -> "3"
                else -> "4"
            })
            model.shareImages(context, uiState.selectImages, it)
            model.setShowExportDialog(false)
        },
        rename = {
            EventTracker.logEvent("HTT_73")
            selectState.value = selectState.value.copy(showRename = true)
        },
        dismiss = {
            EventTracker.logEvent("HTT_72")
            model.setShowExportDialog(false)
        }
    )
    StatShowed(selectState.value.showRename, "HD9_049", "page", "3")
    // Opened by the export dialog's rename action through showRename. On confirm it passes an
    // empty first argument and the entered name to model.rename, then hides itself.
    RenameDialog(
        visible = selectState.value.showRename,
        keyboardHeight = keyboardHeight,
        filename = uiState.name,
        rename = {
            model.rename("", it)
            selectState.value = selectState.value.copy(showRename = false)
            EventTracker.logEventWithParams("HD9_050", "page", "3")
        },
        dismiss = {
            selectState.value = selectState.value.copy(showRename = false)
            EventTracker.logEventWithParams("HD9_051", "page", "3")
        },
    )
    // Each loading dialog follows its own uiState flag, so several can be composed at once if
    // several flags are set.
    if (uiState.showShareWaitingDialog) {
        ConvertLoadingDialog(
            message = stringResource(R.string.doc_trans_share_loading),
        )
    }
    if (uiState.showImageWaitingDialog) {
        ConvertLoadingDialog(
            message = stringResource(R.string.dcl_insert_images_loading),
        )
    }
    if (uiState.showExportLoading) {
        ConvertLoadingDialog(
            message = stringResource(R.string.doc_trans_export_loading),
        )
    }
    if (uiState.showDeleteLoading) {
        ConvertLoadingDialog(
            message = stringResource(R.string.doc_trans_delete_loading),
        )
    }
    // isDeleteAll compares the selection count with the page count to pick the message; e.g. 3 of
    // 10 asks about those 3 pages, and 10 of 10 asks about all pages.
    if (selectState.value.showDelete) {
        val isDeleteAll = uiState.selectImages.size == selectState.value.selectImages.size
        // Dismissal and both buttons clear showDelete. Only the positive button passes the
        // selection to model.deleteImages, together with a SelectAllClickAction built from
        // isDeleteAll and navigateToBack.
        CommonMessageDialog(
            onDismissRequest = {
                selectState.value = selectState.value.copy(showDelete = false)
            },
            title = stringResource(R.string.dcl_delete_tip_title),
            content = if (isDeleteAll) "确认删除所有页面吗？"
            else "确认删除这${uiState.selectImages.size}页吗？",
            buttonNegativeText = stringResource(R.string.doc_trans_cancel),
            buttonPositiveText = stringResource(R.string.doc_trans_delete),
            onLeftButtonClick = {
                selectState.value = selectState.value.copy(showDelete = false)
            },
            onRightButtonClick = {
                selectState.value = selectState.value.copy(showDelete = false)
                model.deleteImages(uiState.selectImages, SelectAllClickAction(isDeleteAll, navigateToBack))
            }
        )
    }
    // Keyed on Unit, so statusBarMode(true) runs once when the screen enters composition and not
    // on recomposition; nothing is done on dispose.
    DisposableEffect(Unit) {
        statusBarMode(true)
        onDispose {

        }
    }
}

/**
 * Builds the two entries of the export dialog, PDF and save to album, for the given name and
 * images. Each click logs an event, starts its action, then calls callback, which
 * SelectImageScreen uses to close the export dialog. callback runs as soon as the action call
 * returns, not from the success or failure callbacks.
 */
fun formatSelectImageDataList(
    context: Context,
    name: String,
    images: List<ImageBean>,
    model: RecordPreviewModel,
    callback: () -> Unit,
    requestStoragePermission: (() -> Unit) -> Unit,
): List<FormatData> {
    return arrayListOf<FormatData>().apply {
        // The PDF export gets a success callback object and a lambda that wraps its argument in an
        // Exception for the failure callback.
        add(
            FormatData(
                iconId = R.drawable.dcl_ic_export_pdf,
                title = context.getString(R.string.doc_trans_export_pdf),
                imgWith = 18.dp,
                formatClick = {
                    EventTracker.logEvent("HTT_74")
                    model.exportPDF(name, images, PdfDownloadSuccessCallback(model, context)) { PdfDownloadFailureCallback(Exception(it)) }
                    callback()
                },
            )
        )
        // The save runs inside the block given to requestStoragePermission, so it starts only when
        // that function invokes the block; SaveImageCallback is created there and invoked with
        // true.
        add(
            FormatData(
                iconId = R.drawable.dcl_ic_export_image,
                title = context.getString(R.string.dcl_save_image_to_album),
                imgWith = 25.dp,
                formatClick = {
                    EventTracker.logEvent("HTT_75")
                    requestStoragePermission { SaveImageCallback(model, images)(true) }
                    callback()
                },
            )
        )
    }
}

/** What the select screen shows besides the model's state: every page of the record, the open dialogs. */
data class SelectImageState(
    val selectImages: List<ImageBean> = emptyList(),
    val showDelete: Boolean = false,
    val showRename: Boolean = false,
)
