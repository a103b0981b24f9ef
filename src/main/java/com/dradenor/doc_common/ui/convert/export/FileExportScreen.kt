/*
 * Renders the Compose screen where a scanned or converted document is exported and shared.
 * FileExportScreen reads the ExportViewModel's uiState and derives a statistics datatype, a cover
 * path and a page count from it. It then stacks the title bar, tips, cover, action row, format
 * list and share buttons, and overlays a rename dialog and loading dialogs that uiState flags
 * switch on. formatDataList builds the export-format entries: each click either hands off to
 * toOffice or runs a convert call behind the storage-permission callback, depending on the export
 * type and convert type. Every tracked event carries the same from and datatype pair.
 */
package com.dradenor.doc_common.ui.convert.export

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.dradenor.doc_common.R
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.data.FormatData
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.pageBackground
import com.dradenor.doc_common.ui.theme.textColor
import com.dradenor.doc_common.ui.widget.ConvertLoadingDialog
import com.dradenor.doc_common.ui.widget.RenameDialog
import com.dradenor.doc_common.util.noRippleClickable
import com.dradenor.doc_common.util.StatShowed

import tracking.EventTracker

@Composable
fun FileExportScreen(
    model: ExportViewModel,
    statusBarHeight: Int,
    keyboardHeight: Int,
    navigateToBack: () -> Unit,
    navigateToIndex: () -> Unit,
    navigateToHome: () -> Unit,
    showTips: Boolean,
    statusBarMode: (Boolean) -> Unit,
    requestStoragePermission: (() -> Unit) -> Unit,
    from: String,
    startNps: () -> Unit
) {
    // Statistics value describing the kind of exported content
    val datatype = when {
        // SCAN maps to "1". CONVERT maps by convert type: EXTRACT_TEXT to "2", WORD to "3" and any
        // other type to "4". Any other export type gets an empty value.
        model.getExportType() == ExportViewModel.ExportType.SCAN -> "1"
        model.getExportType() == ExportViewModel.ExportType.CONVERT -> {
            when (model.getConvertType()) {
                ConvertType.EXTRACT_TEXT -> "2"
                ConvertType.WORD -> "3"
                else -> "4"
            }
        }
        else -> ""
    }
    EventTracker.logEventWithParams("HTT_042", "from", from, "datatype", datatype)
    
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val showRenameDialog = remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Keyed on uiState, so the entries are rebuilt whenever the state emits a new value. A null
    // imageBeans list is passed on as an empty list.
    val formatDataList = remember(uiState) {
        mutableStateOf(formatDataList(context, uiState.imageBeans ?: emptyList(), model, requestStoragePermission, from, datatype))
    }

    // CONVERT takes its cover from the first imageBean and other types from the first image. A
    // null or empty list falls back to an empty path.
    val cover = if (model.getExportType() == ExportViewModel.ExportType.CONVERT) {
        uiState.imageBeans?.firstOrNull()?.resolvePath() ?: ""
    } else {
        uiState.images?.firstOrNull()?.resolveSourcePath() ?: ""
    }

    // Uses the same list as the cover, so the count matches the cover's source. For example, three
    // images give 3 and a null list gives 0.
    val pageCount = if (model.getExportType() == ExportViewModel.ExportType.CONVERT) {
        uiState.imageBeans?.size ?: 0
    } else {
        uiState.images?.size ?: 0
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                ThemeColors.pageBackground()
            ),
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title's home button is wired to navigateToHome, not navigateToIndex;
            // navigateToIndex is only reached through ExportTips. Before leaving, it completes the
            // ConvertTaskHolder task and removes the scan task.
            TransExportTitle(
                statusBarHeight = statusBarHeight,
                navigateToBack = {
                    navigateToBack()
                    EventTracker.logEventWithParams("HTT_043", "from", from, "datatype", datatype)
                },
                navigateToIndex = {
                    EventTracker.logEventWithParams("HTT_044", "from", from, "datatype", datatype)
                    ConvertTaskHolder.complete()
                    model.removeScanTask()
                    navigateToHome()
                }
            )
            // Logs the tips exposure only while showTips is true, which matches the condition of
            // the tips item below.
            StatShowed(showTips, "HTT_059", "from", from, "datatype", datatype)
            LazyColumn {
                if (showTips) {
                    item {
                        ExportTips(from, datatype, navigateToIndex)
                    }
                }
                item {
                    Spacer(
                        modifier = Modifier.height(12.dp)
                    )
                }
                item {
                    // ExportCover receives the rename flag itself, so it is what opens the
                    // RenameDialog below.
                    ExportCover(cover, pageCount, uiState, from, datatype, showRenameDialog)
                }
                item {
                    ExportActions(model, context, from, datatype)
                }
                item {
                    ExportFormatList(formatDataList)
                }
                // Share buttons are shown for every export type except SCAN.
                if (model.getExportType() != ExportViewModel.ExportType.SCAN) {
                    item {
                        ExportShareButtons(context, from, datatype, model)
                    }
                }
                item {
                    Spacer(
                        modifier = Modifier.height(16.dp)
                    )
                }
            }
        }
    }

    StatShowed(showRenameDialog.value, "HD9_049", "page", "2")
    // Drawn outside the Box, after it, so the dialog sits above the page content. A null name is
    // shown as an empty filename.
    RenameDialog(
        visible = showRenameDialog.value,
        keyboardHeight = keyboardHeight,
        filename = uiState.name ?: "",
        rename = { name ->
            model.rename(name)
            showRenameDialog.value = false
            EventTracker.logEventWithParams("HD9_050", "page", "2")
        },
        dismiss = remember(showRenameDialog) {
            {
                showRenameDialog.value = false
                EventTracker.logEventWithParams("HD9_051", "page", "2")
            }
        }
    )

    StatShowed(uiState.showDownloadDialog, "HTT_058", "from", from, "datatype", datatype)
    // The message is the Word loading string when the convert type is WORD and the Excel text for
    // any other type.
    if (uiState.showDownloadDialog) {
        ConvertLoadingDialog(
            message = if (model.getConvertType() == ConvertType.WORD) stringResource(R.string.doc_trans_export_word_loading) else {
                "Excel导出中…"
            }
        )
    }
    // Export and PDF waiting share one dialog, so it shows while either flag is set.
    if (uiState.showExportDialog || uiState.showPDFWaitingDialog) {
        ConvertLoadingDialog(
            message = stringResource(R.string.doc_trans_export_loading)
        )
    }

    if (uiState.showShareWaitingDialog) {
        ConvertLoadingDialog(message = stringResource(R.string.doc_trans_share_loading))
    }
    if (uiState.showImageWaitingDialog) {
        ConvertLoadingDialog(message = stringResource(R.string.dcl_insert_images_loading))
    }

    if (uiState.showLinkWaitingDialog) {
        ConvertLoadingDialog(message = "获取链接中")
    }

    // Keyed on Unit, so this runs once when the screen enters composition. It switches the status
    // bar mode, starts the NPS flow and logs the page view. Nothing is undone on dispose.
    DisposableEffect(Unit) {
        statusBarMode.invoke(true)
        startNps()
        EventTracker.logEvent("HD9_037")
        onDispose {
        }
    }
}




/**
 * Builds all five format entries, then returns only those that fit the export type. For Excel,
 * Word and txt, a SCAN export goes straight to toOffice with no permission request. A CONVERT
 * export whose convert type matches the entry runs its convert call inside
 * requestStoragePermission, and any other convert type goes to toOffice. The PDF and save-image
 * entries always go through the permission callback.
 */
private fun formatDataList(
    context: Context,
    imageBeans: List<ImageBean>,
    model: ExportViewModel,
    requestStoragePermission: (() -> Unit) -> Unit,
    from: String,
    datatype: String
): List<FormatData> {
    val excel = FormatData(
        iconId = R.drawable.dcl_ic_export_excel,
        title = context.getString(R.string.doc_trans_export_excel),
        imgWith = 18.dp,
        formatClick = {
            EventTracker.logEventWithParams("HTT_051", "from", from, "datatype", datatype)
            if (model.getExportType() == ExportViewModel.ExportType.SCAN)
                model.toOffice(context, ConvertType.EXCEL)
            else if (model.getExportType() == ExportViewModel.ExportType.CONVERT) {
                // For example, a CONVERT export of type WORD tapping Excel takes the else branch
                // and calls toOffice with EXCEL.
                if (model.getConvertType() == ConvertType.EXCEL) {
                    requestStoragePermission.invoke { model.convertExcel(context) }
                } else {
                    model.toOffice(context, ConvertType.EXCEL)
                }
            }
        }
    )
    val saveImage = FormatData(
        iconId = R.drawable.dcl_ic_export_image,
        title = context.getString(R.string.dcl_save_image_to_album),
        imgWith = 25.dp,
        formatClick = {
            EventTracker.logEventWithParams("HTT_062", "from", from, "datatype", datatype)
            requestStoragePermission.invoke { SaveImageCallback(model)(true) }

        }
    )
    val word = FormatData(
        iconId = R.drawable.doc_trans_ic_export_word,
        title = "导出word文件",
        imgWith = 18.dp,
        formatClick = {
            EventTracker.logEventWithParams("HTT_050", "from", from, "datatype", datatype)
            if (model.getExportType() == ExportViewModel.ExportType.SCAN)
                model.toOffice(context, ConvertType.WORD)
            else if (model.getExportType() == ExportViewModel.ExportType.CONVERT) {
                if (model.getConvertType() == ConvertType.WORD) {
                    requestStoragePermission.invoke { model.convertWord(context) }
                } else {
                    model.toOffice(context, ConvertType.WORD)
                }
            }
        }
    )
    val pdf = FormatData(
        iconId = R.drawable.dcl_ic_export_pdf,
        title = context.getString(R.string.doc_trans_export_pdf),
        imgWith = 25.dp,
        formatClick = {
            EventTracker.logEventWithParams("HTT_052", "from", from, "datatype", datatype)
            requestStoragePermission.invoke { model.convertPdf(context) }
        }
    )
    val txt = FormatData(
        iconId = R.drawable.doc_trans_ic_export_txt,
        title = "导出txt文件",
        imgWith = 25.dp,
        formatClick = {
            EventTracker.logEventWithParams("HTT_066", "from", from, "datatype", datatype)
            if (model.getExportType() == ExportViewModel.ExportType.SCAN)
                model.toOffice(context, ConvertType.EXTRACT_TEXT)
            else if (model.getExportType() == ExportViewModel.ExportType.CONVERT) {
                if (model.getConvertType() == ConvertType.EXTRACT_TEXT) {
                    requestStoragePermission.invoke { model.convertTxt(context) }
                } else {
                    model.toOffice(context, ConvertType.EXTRACT_TEXT)
                }
            }
        }
    )

    // SCAN shows all five entries in this order: pdf, save image, txt, word, excel. CONVERT shows
    // a single entry matching its convert type, and any other export type shows none.
    return if (model.getExportType() == ExportViewModel.ExportType.SCAN) {
        listOf(pdf, saveImage, txt, word, excel)
    } else if (model.getExportType() == ExportViewModel.ExportType.CONVERT) {
        when (model.getConvertType()) {
            ConvertType.EXCEL -> mutableListOf(excel)
            ConvertType.WORD -> mutableListOf(word)
            ConvertType.EXTRACT_TEXT -> mutableListOf(txt)
        }
    } else emptyList()

}

/**
 * Draws the top bar as a back button on the left, a centred title and a home button on the right,
 * each aligned inside one Box.
 */
@Composable
fun TransExportTitle(
    statusBarHeight: Int,
    navigateToBack: () -> Unit,
    navigateToIndex: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp + statusBarHeight.dp)
            .padding(
                start = 16.dp,
                top = statusBarHeight.dp,
                end = 16.dp
            )
        ,
    ) {
        // A fixed 32dp square on the white rounded background. The back icon is stretched to fill
        // it.
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(Color.White, RoundedCornerShape(8.dp))
                .align(Alignment.CenterStart)
                .noRippleClickable { navigateToBack.invoke() },
        ) {
            Image(
                painter = painterResource(id = R.drawable.dtl_ic_title_back),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
        }

        Text(
            modifier = Modifier
                .align(Alignment.Center),
            text = "文件导出分享",
            color = ThemeColors.textColor(),
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold
        )

        // Only the height is fixed, so the width comes from the text plus 12dp horizontal padding
        // on each side.
        Box(
            modifier = Modifier
                .height(32.dp)
                .background(Color.White, RoundedCornerShape(8.dp))
                .padding(
                    horizontal = 12.dp
                )
                .align(Alignment.CenterEnd)
                .noRippleClickable { navigateToIndex.invoke() },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "回首页",
                color = ThemeColors.textColor(),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }

    }
}
