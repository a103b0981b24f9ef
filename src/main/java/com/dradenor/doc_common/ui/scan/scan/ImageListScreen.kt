package com.dradenor.doc_common.ui.scan.scan

import logging.Logger
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.MutableLiveData
import com.dradenor.doc_common.R
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.util.noRippleClickable

private val logger = Logger.getLogger("ImageListScreen")

// Bottom action bar of the image list: scrollable edit actions plus a fixed export button.
@Composable
private fun EditBottomButtons(
    index: Int,
    imageTaskState: MutableLiveData<Int>?,
    checkedWriting: Boolean,
    checkedWatermark: Boolean,
    continueAdd: () -> Unit = {},
    cropRotate: (Boolean) -> Unit = {},
    export: () -> Unit = {},
    clearWriting: () -> Unit = {},
    watermark: () -> Unit = {},
    wipe: () -> Unit = {},
    toWord: () -> Unit = {},
    toTxt: () -> Unit = {},
    addOrEditMode: Boolean,
) {
    // When no LiveData is passed in, state is null and every check that reads it falls back to its
    // default.
    val state = imageTaskState?.observeAsState()
    Box(
        Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .height(70.dp),

            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            LazyRow(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(
                    horizontal = 16.dp
                ),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // In add or edit mode the continue-add camera button is dropped, so every later
                // item moves one slot to the left.
                if(!addOrEditMode) {
                    item {
                        CameraSearchButton {
                            continueAdd.invoke()
                        }
                    }
                }
                item {
                    ConvertWord {
                        toTxt.invoke()
                    }
                }
                item {
                    ConvertEssay {
                        toWord.invoke()
                    }
                }
                item {
                    val filterData =
                        state?.value?.toString()?.startsWith("1") ?: false
                    // The same flag both disables the button and is passed to the callback, so
                    // cropRotate receives true only through a path that enabledWhen may block.
                    CutImage(modifier = Modifier.enabledWhen(!filterData)) {
                        cropRotate.invoke(filterData)
                        // Two events are logged on every crop tap, each carrying the current page
                        // index as text, so the second one differs only by its tag.
                        kvLog(
                            "jyapp_doc_rotate",
                            mapOf("doc_num" to "$index")
                        )
                        kvLog(
                            "jyapp_doc_rotate_sdk",
                            mapOf("doc_num" to "$index", "tag" to "dc_rotate")
                        )
                    }
                }
                item {
                    // Once writing has been cleared, the icon and text switch to their success
                    // versions and the button is disabled, so clearing cannot be triggered twice.
                    Writing(
                        if (checkedWriting) {
                            R.drawable.dcl_ic_image_list_clear_complete
                        } else {
                            R.drawable.scan_ic_image_list_cleat
                        },
                        if (!checkedWriting) stringResource(id = R.string.dcl_clear_writing) else stringResource(
                            id = R.string.dcl_clear_writing_success
                        ),
                        modifier = Modifier.enabledWhen(enabled = !checkedWriting)
                    ) {
                        clearWriting.invoke()
                    }
                }
                item {
                    // The watermark button follows the same rule as clear writing, driven by
                    // checkedWatermark.
                    Writing(
                        if (checkedWatermark) {
                            R.drawable.dcl_ic_image_list_de_water_mark_complete
                        } else {
                            R.drawable.scan_ic_image_list_de_water_mark
                        },
                        if (!checkedWatermark) {
                            stringResource(id = R.string.dcl_watermark_text)
                        } else {
                            stringResource(id = R.string.dcl_watermark_text_success)
                        },
                        modifier = Modifier.enabledWhen(enabled = !checkedWatermark),
                    ) {
                        watermark.invoke()
                    }
                }
                item {
                    EraserDynamicBtn {
                        wipe.invoke()
                    }
                }
            }
            // The export area has a fixed width outside the LazyRow, which takes the rest of the
            // row through weight(1f), so export stays visible while the actions scroll.
            Box(
                modifier = Modifier
                    .background(Color(0xFFF2F5F7))
                    .width(86.5.dp)
                    .height(70.dp)
                    .padding(end = 12.dp)
                    .align(Alignment.CenterVertically),
                contentAlignment = Alignment.TopStart
            ) {
                // 62.5dp of button plus 12dp of end padding leaves 12dp of the 86.5dp area as a
                // gap on the left.
                Box(
                    modifier = Modifier
                        .width(62.5.dp)
                        .height(40.dp)
                        .align(Alignment.CenterEnd)
                        .background(
                            color = ThemeColors.buttonBackground,
                            shape = RoundedCornerShape(8.dp)
                        )
                        .noRippleClickable { export.invoke() },
                    contentAlignment = Alignment.Center
                ) {

                    Image(
                        painter = painterResource(id = R.drawable.scan_ic_complete),
                        contentDescription = ""
                    )
                }
            }
        }
        Image(
            painter = painterResource(id = R.drawable.dcl_ic_image_list_edit_mask),
            contentDescription = "", modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 86.5.dp)
        )
    }
}
