package com.dradenor.doc_common.ui.convert.export

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dradenor.doc_common.data.FormatData
import kotlin.jvm.internal.Ref

// The rows of the export page (FileExportScreen), each drawn by its item piece.

private fun datatypeRef(datatype: String) = Ref.ObjectRef<String>().apply { element = datatype }

/** "Saved to my documents" with the link to the records list. */
@Composable
fun ExportTips(from: String, datatype: String, navigateToIndex: () -> Unit) =
    SaveTipItemContent(from, datatypeRef(datatype), navigateToIndex)()

/** The document's cover, page count, name and rename button. */
@Composable
fun ExportCover(
    cover: String,
    pageCount: Int,
    uiState: ExportViewModel.UiState,
    from: String,
    datatype: String,
    showRenameDialog: MutableState<Boolean>
) = TaskCardItemContent(cover, pageCount, uiState, from, datatypeRef(datatype), showRenameDialog)()

/** Send to a computer (a link to the document). */
@Composable
fun ExportActions(model: ExportViewModel, context: Context, from: String, datatype: String) =
    ExportItemContent(context, from, { datatype }, model)()

/** The formats the document can be exported to. */
@Composable
fun ExportFormatList(formatDataList: MutableState<List<FormatData>>) = ExportCardItemContent(formatDataList)()

/** Share to WeChat, QQ, DingTalk or another app. */
@Composable
fun ExportShareButtons(context: Context, from: String, datatype: String, model: ExportViewModel) =
    ShareCardItemContent(model, context, from, datatypeRef(datatype))()
