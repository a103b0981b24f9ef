/*
 * Renders the scan section of the home page from the page state held by HomeScanViewModel.
 * HomeScanListScreen collects the model's UI state flow and picks one layout per PageState: an
 * empty screen, a loading view, up to three records, an error message or a login button. All but
 * the empty and login states sit under the row of import entries built by HomeScanListTitle from
 * HomeScanListTitleItem, and the record list ends with HomeScanBottomView. Each tap first sends a
 * tracking event through EventTracker and then starts an activity, asks for a permission or calls
 * back into the caller.
 */
package com.dradenor.doc_common.ui.index.fragment.home

import android.app.Activity
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dradenor.doc_common.R
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.ui.index.DcIndexActivity
import com.dradenor.doc_common.ui.index.fragment.HomeScanEmptyScreen
import com.dradenor.doc_common.ui.index.fragment.PageState
import com.dradenor.doc_common.ui.preview.RecordPreviewActivity
import com.dradenor.doc_common.util.DateFormatter
import com.dradenor.doc_common.util.commonEmptyView
import com.dradenor.doc_common.util.commonLoadingView
import com.dradenor.doc_common.util.noRippleClickable
import tracking.EventTracker

/**
 * Full-width link under the record list; a tap tracks an event and then starts DcIndexActivity
 * with the intent built from this composable's context.
 */
@Composable
fun HomeScanBottomView() {
    val context = LocalContext.current
    // Padding comes before background, so the grey rounded box is inset 16dp on each side, and the
    // click handler added later covers only that inset box.
    val modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp)
            .background(Color(0xFFF7F8FC), RoundedCornerShape(8.dp))
    Box(
        modifier = modifier.noRippleClickable {
            EventTracker.track("MDH_011")
            context.startActivity(DcIndexActivity.createIntent(context))
        },
        contentAlignment = Alignment.Center
    ) {
        Text(text = "查看文件列表", color = Color(0xFF1B1E29), fontSize = 14.sp)
    }
}

/**
 * selectPdf and selectAlbum are passed unchanged to the title row and to the empty screen; this
 * function only chooses which layout to show and wires the record and login taps.
 */
@Composable
fun HomeScanListScreen(model: HomeScanViewModel, selectPdf: () -> Unit, selectAlbum: () -> Unit) {
    // Collection follows the lifecycle, so the screen stops listening while stopped and recomposes
    // with the latest state when it is started again.
    val state = model.uiStateFlow.collectAsStateWithLifecycle()
    // The record whose scanId equals this id shows the just-updated label instead of its formatted
    // update time.
    val tipId = state.value.tipId
    val context = LocalContext.current

    // Any page state not matched by the branches below renders nothing.
    when (val ps = state.value.pageState) {
        is PageState.Empty -> {
            HomeScanEmptyScreen(selectPdf, selectAlbum)
        }

        is PageState.Loading -> {
            // Title and loading view start 116dp below the top: the 100dp box padding plus the
            // 16dp spacer.
            Box(
                    modifier = Modifier.padding(top = 100.dp),
                    contentAlignment = Alignment.TopStart
            ) {
                Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Spacer(modifier = Modifier.height(16.dp))
                    HomeScanListTitle(selectPdf, selectAlbum)
                    commonLoadingView()
                }
            }
        }

        is PageState.Success -> {
            // at most the three newest records are shown on the home page
            val records =
                    if (ps.records.size >= 3) ps.records.subList(0, 3) else ps.records
            Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Spacer(modifier = Modifier.height(16.dp))
                HomeScanListTitle(selectPdf, selectAlbum)
                Spacer(modifier = Modifier.height(16.dp))
                // Each row passes cover, name, time label and tag to HomeScanListItem and is
                // followed by a 24dp gap, so the last row also keeps a gap before the bottom link.
                records.forEach { i ->
                    HomeScanListItem(
                        i.cover,
                        i.name,
                        if (tipId == i.scanId) stringResource(R.string.dcl_just_updated) else DateFormatter.formatTime(
                            i.updateTime
                        ),
                        i.scanTag
                    ) {
                        // The tracked index is 1-based: the first shown record reports "1", the
                        // third reports "3".
                        EventTracker.trackWithParam(
                            "MDH_012",
                            "docIndex",
                            (records.indexOf(i) + 1).toString()
                        )
                        // Opens the preview for the tapped record's scanId.
                        context.startActivity(
                            RecordPreviewActivity.createIntent(
                                context,
                                i.scanId,
                                "2"
                            )
                        )
                    }
                    Spacer(modifier = Modifier.height(24.dp))
                }
                // Shown in every success state, including one whose record list is empty.
                HomeScanBottomView()
            }
        }

        is PageState.Error -> {
            // The title row stays visible on failure, so importing still works while the list
            // could not be loaded.
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(16.dp))
                HomeScanListTitle(selectPdf, selectAlbum)
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 60.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The box fills the remaining space and places the message 60dp below the
                    // title.
                    commonEmptyView(tips = "加载失败，请重试")
                }
            }
        }

        is PageState.NotLoggedIn -> {
            // Unlike the loading, success and error branches, no title row is shown here, so the
            // import entries are unavailable until the login succeeds.
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(35.dp))
                // The list is refreshed only when the login succeeds. A context that is not an
                // Activity makes the tap do nothing.
                val modifier = Modifier.noRippleClickable {
                            if (context is Activity)
                                ZybDocCommon.provider.checkLogin(context) { isSuccess ->
                                    if (isSuccess) model.refresh()
                                }
                        }
                        .background(Color(0xFFF7F8FA), RoundedCornerShape(8.dp))
                        .width(140.dp)
                        .height(44.dp)
                // The button is 140 by 44dp and is centred horizontally by the column's alignment.
                Box(
                    modifier = modifier
                    , contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "点我登录",
                        color = Color(0xFF2655FE),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        else -> {}
    }
}

/**
 * Row of three import entries: document import, picture import and camera scan. The first two only
 * track an event and call the caller's lambda; the camera entry is handled here.
 */
@Composable
fun HomeScanListTitle(selectPdf : () -> Unit, selectAlbum : () -> Unit) {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    // Width of each entry in dp: screen width minus the two 16dp outer spacers and the two 10dp
    // gaps, split in three with integer division. Example: a 360dp screen gives (360 - 32 - 20) /
    // 3 = 102, leaving 2dp unused at the end of the row.
    val titleItemWidth = (config.screenWidthDp - 32 - 10 * 2) / 3
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Spacer(modifier = Modifier.width(16.dp))
        HomeScanListTitleItem(titleItemWidth, R.drawable.scan_index_title_office, "文档导入") {
            EventTracker.track("MDH_005")
            selectPdf()
        }
        Spacer(modifier = Modifier.width(10.dp))
        HomeScanListTitleItem(titleItemWidth, R.drawable.scan_index_title_album, "图片导入") {
            EventTracker.track("MDH_007")
            selectAlbum()
        }
        Spacer(modifier = Modifier.width(10.dp))
        HomeScanListTitleItem(titleItemWidth, R.drawable.scan_index_title_camera, "拍照扫描") {
            EventTracker.track("MDH_009")
            // The camera entry needs an Activity context; otherwise the tap is tracked but nothing
            // opens. The camera opens only when the permission is granted.
            if (context is Activity)
                ZybDocCommon.provider.requestCameraPermission(context) {
                    if (it) ZybDocCommon.provider.openCamera(context, cropMode = true)
                }
        }
        Spacer(modifier = Modifier.width(16.dp))
    }
}

/**
 * One import entry of caller-given width and 52dp height, with the icon and bold label centred on
 * a rounded grey background; the whole box takes the tap.
 */
@Composable
fun HomeScanListTitleItem(width: Int, @DrawableRes image: Int, text: String, onClick: () -> Unit) {
    val modifier = Modifier
            .width(width.dp)
            .height(52.dp)
            .noRippleClickable(onClick)
            .background(Color(0xFFF7F8FC), RoundedCornerShape(12.dp))
    Box(
            modifier = modifier,
            contentAlignment = Alignment.Center
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The label also serves as the image's content description for accessibility.
            Image(painter = painterResource(image), contentDescription = text)
            Spacer(modifier = Modifier.width(6.dp))
            Text(text = text, color = Color(0xFF1B1E29), fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}
