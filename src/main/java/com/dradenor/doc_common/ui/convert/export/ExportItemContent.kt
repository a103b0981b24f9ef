/*
 * Builds the export panel as a Compose card with one "send to PC" entry. A click logs a tracking
 * event, then asks the model for a link to the PC. On success, when the context is an Activity, it
 * maps the model's convert type to a file type number and opens the device-share screen. Success
 * and failure each log a result event, and failure also shows a network error toast.
 */
package com.dradenor.doc_common.ui.convert.export

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.dradenor.doc_common.R
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.data.FormatData
import com.dradenor.doc_common.ui.widget.ExportCard
import com.dradenor.doc_common.util.ShareUtils
import toast.ToastUtils
import tracking.EventTracker

// datatype is read when the card is clicked, not when it is built
internal class ExportItemContent(private val context: Context, private val from: String, private val datatype: () -> String, private val model: ExportViewModel) {

    @Composable
    operator fun invoke() {
        // The card gets a one-item list and an empty string as its second argument.
        ExportCard(
            dataList = listOf(
                FormatData(
                    iconId = R.drawable.doc_trans_ic_export_pc,
                    title = context.getString(R.string.doc_trans_send_to_pc),
                    imgWith = 0.dp,
                    formatClick = {
                        EventTracker.action("HTT_066", "from", from, "datatype", datatype())

                        model.getLinkToPc({ name, pcUrl ->
                            if (context is Activity) {
                                // Example: EXCEL gives 2, EXTRACT_TEXT gives 3, and any other type
                                // gives 1. This block runs only for an Activity context, but the
                                // success event below is sent either way.
                                val fileType = when {
                                    model.getConvertType() == ConvertType.EXCEL -> 2
                                    model.getConvertType() == ConvertType.EXTRACT_TEXT -> 3
                                    else -> 1
                                }

                                //去分享至pc、平板页面
                                ShareUtils.toShareToDeviceActivity(context, name, pcUrl, fileType)
                            }

                            // runCatching discards any exception thrown by tracking, so a tracking
                            // error cannot escape the success callback.
                            runCatching {
                                EventTracker.action(
                                    "ExportFormatData",
                                    "apiResult", "1"
                                )
                            }
                        }, {
                            runCatching {
                                EventTracker.action(
                                    "ExportFormatData",
                                    "apiResult", "0"
                                )
                            }

                            // The toast is shown even if the tracking call above failed.
                            ToastUtils.showContent("网络异常")
                        })
                    }
                )
            ),
            ""
        )

    }
}
