/*
 * Renders the export bottom sheet for a document: a header row with a centered title and a close
 * button, then a task card, a share card and an export-format card stacked top to bottom. The
 * dialog keeps no state of its own. Visibility and every action come from the caller. Each share
 * button is turned into a ShareType and sent through the single share callback. The close button
 * and the sheet's own dismissal both call the same dismiss lambda.
 */
package com.dradenor.doc_common.ui.widget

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dradenor.doc_common.R
import com.dradenor.doc_common.data.FormatData
import com.dradenor.doc_common.export.ShareType
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.dialogBackgroundColor
import com.dradenor.doc_common.ui.theme.titleColor
import com.dradenor.doc_common.util.CommonBottomSheetDialog
import com.dradenor.doc_common.util.noRippleClickable

/**
 * Every parameter has a default, so a call with no arguments shows a visible sheet with an empty
 * filename, no formats and callbacks that do nothing.
 */
@Composable
internal fun ExportFileDialog(
    visible: Boolean = true,
    imageCount: Int = 0,
    filename: String = "",
    coverPath: String = "",
    shareTitle: String = "",
    formatDataList: List<FormatData> = emptyList(),
    share: (ShareType) -> Unit = {},
    rename: () -> Unit = {},
    dismiss: () -> Unit = {}
) {
    // Whether the sheet shows depends only on the caller's visible flag. Because dismissal is
    // reported rather than applied here, the sheet stays open until the caller passes visible =
    // false.
    CommonBottomSheetDialog(
        visible = visible,
        onDismiss = dismiss,
        content = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        ThemeColors.dialogBackgroundColor(),
                        RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                    )
                    .noRippleClickable { }
            ) {
                // The title and the close button sit in one full-width box instead of a row. This
                // keeps the title centered across the whole 56dp header no matter how wide the
                // button at the end is.
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .height(56.dp)
                ) {

                    // Centered with align() inside the box, so the box's TopStart alignment does
                    // not affect it.
                    Text(
                        stringResource(R.string.dcl_select_export_type),
                        modifier = Modifier.align(Alignment.Center),
                        color = ThemeColors.titleColor(),
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp
                    )

                    // 关闭按钮
                    Box(
                        contentAlignment = Alignment.TopStart,
                        modifier = Modifier.size(32.dp).align(Alignment.CenterEnd)
                            .noRippleClickable { dismiss.invoke() }

                    ) {
                        // The close icon fills the 32dp box, so the whole box is the tap target
                        // for dismiss.
                        Image(
                            painter = painterResource(R.drawable.dcl_ic_export_dialog_close),
                            contentDescription = "",
                            modifier = Modifier
                                .fillMaxSize()
                        )
                    }
                }

                // Small gap between the header and the first card.
                Spacer(modifier = Modifier.height(4.dp))

                // 导出任务卡片
                TaskCard(filename, coverPath, imageCount, rename)

                // 分享相关卡片
                ShareCard(
                    shareTitle,
                    wechatShare = { share(ShareType.WE_CHAT) },
                    qqShare = { share(ShareType.QQ) },
                    dingdingShare = { share(ShareType.DINGDING) },
                    otherShare = { share(ShareType.SYSTEM) },
                )

                // 导出格式卡片
                ExportCard(formatDataList)

                // Bottom padding below the format card, at the end of the sheet.
                Spacer(modifier = Modifier.height(16.dp))
            }
        },
    )
}
