/*
 * Shows a full-screen image preview on a black background, with a title bar holding a back button
 * and a page counter, then an image pager once the model's page state is a success. The screen
 * reads the model's UI state flow and keeps one pager state. Both the counter and TransitionPager
 * read that pager state. The status bar mode is set once, when the screen first appears.
 */
package com.dradenor.doc_common.ui.preview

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
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.accompanist.pager.rememberPagerState
import com.dradenor.doc_common.R
import com.dradenor.doc_common.data.ConvertResult
import com.dradenor.doc_common.data.ConvertState
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.ui.convert.TransitionPager
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.backButtonBackground
import com.dradenor.doc_common.util.noRippleClickable

@Composable
fun ImagePreviewScreen(
    model: RecordPreviewModel,
    statusBarHeight: Int,
    selectIndex: Int,
    statusBarMode: (Boolean) -> Unit,
    navigateToBack: () -> Unit
) {
    // Collection pauses while the lifecycle is below STARTED, so state emitted in the background
    // is only seen after the screen is started again.
    val uiState = model.uiStateFlow.collectAsStateWithLifecycle()
    // selectIndex only sets the starting page: the state is remembered, so a later, different
    // selectIndex does not move the pager.
    val pagerState = rememberPagerState(selectIndex)
    Column(
        Modifier
            .fillMaxSize()
            // dark, as its white title, translucent back button and light status bar icons need
            .background(Color.Black),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //标题栏
        Box(
            Modifier
                .fillMaxWidth()
                .height(48.dp + statusBarHeight.dp)
                .padding(start = 16.dp, top = statusBarHeight.dp, end = 16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            //返回
            Box(
                Modifier
                    .size(32.dp)
                    .background(ThemeColors.backButtonBackground(), RoundedCornerShape(8.dp))
                    .align(Alignment.CenterStart)
                    .noRippleClickable { navigateToBack() },
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painterResource(R.drawable.dcl_ic_image_preview_back),
                    "",
                    Modifier.align(Alignment.CenterStart),
                    contentScale = ContentScale.FillBounds
                )
            }
            // Converts the zero-based current page to one-based, so with selectIndex 2 and five
            // pages it reads 3/5.
            Text(
                "${pagerState.currentPage + 1}/${pagerState.pageCount}",
                Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
        }
        val pageState = uiState.value.pageState
        // Any other page state leaves only the title bar on the black background; the smart cast
        // is what lets pageState.list be read.
        if (pageState is ConvertResult.Success) {
            Spacer(Modifier.height(20.dp))
            TransitionPager(
                ConvertState.CONVERT_SUCCESS,
                pageState.list,
                pagerState
            )
            Spacer(Modifier.height(40.dp))
        }
    }
    // With the constant key Unit, this runs once when the screen enters composition, not on
    // recomposition; onDispose is empty, so leaving the screen makes no further statusBarMode
    // call.
    DisposableEffect(Unit) {
        statusBarMode.invoke(false)
        onDispose { }
    }
}
