/*
 * Shows a horizontally swipeable pager of images, one page per image bean, filling the height left
 * over in the enclosing column. Each page hands its bean's resolved path and current size to
 * TouchImage. Touch is enabled only when the conversion state is CONVERT_SUCCESS, and the
 * long-press callback is passed down to every page.
 */
package com.dradenor.doc_common.ui.convert

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.dp
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.PagerState
import com.dradenor.doc_common.data.ConvertState
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.ui.widget.TouchImage

@Composable
fun ColumnScope.TransitionPager(
    convertState: ConvertState,
    imageBeans: List<ImageBean>,
    pagerState: PagerState,
    onLongPress: () -> Unit = {}
) {
    // The page count comes from the list itself, so every page index the pager passes down is a
    // valid index into imageBeans.
    val pageCount = imageBeans.size
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .weight(1f)
            .fillMaxWidth(),
    ) {
        HorizontalPager(
            pageCount,
            modifier = Modifier.fillMaxSize(),
            state = pagerState, contentPadding = PaddingValues(horizontal = 0.dp)
        ) {
            // The page index is used both to pick the bean and as the page number given to
            // TouchImage.
            PagerImageItem(it,  convertState == ConvertState.CONVERT_SUCCESS, imageBeans[it] ,onLongPress)
        }
    }
}

@Composable
private fun PagerScope.PagerImageItem(
    page: Int = 0,
    enable: Boolean,
    imageBean: ImageBean,
    onLongPress: () -> Unit = {},
) {
    // Reading the stage as state makes this page recompose whenever the bean's stage changes.
    val scaleStage by imageBean.observeStage()
    // The displayed size is reset to the bean's size whenever the stage changes
    val imageSize by remember(scaleStage) { mutableStateOf(imageBean.size) }
    Box(
        modifier = Modifier.fillMaxSize().clipToBounds(),
        contentAlignment = Alignment.TopStart
    ) {
        TouchImage(
            imageBean.resolvePath(),
            modifier = Modifier.fillMaxSize(),
            enable = enable,
            page = page,
            pagerScope = this@PagerImageItem,
            realImageSize = imageSize,
            onLongPress = onLongPress
        )
    }
}
