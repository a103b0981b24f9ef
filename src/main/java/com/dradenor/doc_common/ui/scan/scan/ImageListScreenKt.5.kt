@file:JvmName("ImageListScreenKt")

package com.dradenor.doc_common.ui.scan.scan

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.dradenor.doc_common.R
import com.dradenor.doc_common.util.DocLogger
import logging.Logger

private val log = Logger.getLogger("ImageListScreen")

/**
 * 拍照处理时的扫描动画
 */
@Composable
private fun ImageProcessStateUI(
    imageState: Int? = 3,
    imageSize: IntSize = IntSize.Zero
) {
    // Without a known image size the aspect ratio below would divide by zero, so nothing is drawn.
    if (imageSize != IntSize.Zero) {
        val density = LocalDensity.current.density
        var showImageSize by remember { mutableStateOf(Size.Zero) }
        // Keyed on imageState, so each state change yields a fresh Animatable starting at 0 and
        // the bar stays hidden until the new sweep moves.
        val offset by remember(imageState) { mutableStateOf(Animatable(0f)) }
        var touchAreaSize by remember { mutableStateOf(IntSize.Zero) }
        val imageWidthDp by remember(showImageSize) { mutableStateOf(showImageSize.width / density) }
        val imageHeightDp by remember(showImageSize) { mutableStateOf(showImageSize.height / density) }
        // The bar height keeps a 315/1080 ratio to the shown width: a 1080 px wide image gives a
        // 315 px bar, a 540 px one gives 157.5 px.
        val scanHeight by remember(showImageSize) {
            mutableStateOf(
                if (showImageSize == Size.Zero) {
                    0f
                } else {
                    (showImageSize.width / 1080) * 315
                }
            )
        }

        // Scales a 1500 ms sweep of the full touch area by the image's share of its height; e.g. a
        // 1600 px area with an image shown 800 px tall gives 750 ms. Falls back to 1000 ms until
        // both sizes are measured.
        val duration by remember(showImageSize, touchAreaSize) {
            val value =
                if (touchAreaSize != IntSize.Zero && showImageSize != Size.Zero) {
                    (1500f / touchAreaSize.height * showImageSize.height).toInt()
                } else {
                    1000
                }
            DocLogger.getInstance().d("ImageProcessStateUI duration value：$value")
            mutableStateOf(value)
        }

        AnimatedVisibility(
            visible = imageState == 1,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Box(
                modifier = Modifier.fillMaxSize().onSizeChanged {
                    touchAreaSize = it
                    // 按图片比例计算在触摸区域内显示的大小
                    val imageRatio = imageSize.width.toFloat() / imageSize.height
                    val areaRatio = it.width.toFloat() / it.height
                    showImageSize =
                        if (imageRatio > areaRatio) {
                            Size(it.width.toFloat(), it.width / imageRatio)
                        } else {
                            Size(it.height * imageRatio, it.height.toFloat())
                        }
                },
                contentAlignment = Alignment.Center
            ) {
                // The box is sized to the fitted image in dp, so clipToBounds keeps the scan bar
                // inside the visible image and not across the letterbox margins.
                Box(modifier = Modifier.width(imageWidthDp.dp).height(imageHeightDp.dp).clipToBounds()) {
                    if (offset.value > 0) {
                        Image(
                            painter = painterResource(id = R.drawable.scan_ic_loading_anim),
                            contentDescription = "",
                            contentScale = ContentScale.FillWidth,
                            modifier = Modifier.fillMaxWidth().offset(y = offset.value.dp - (scanHeight / density).dp)
                        )
                    }
                }
            }
        }
        LaunchedEffect(
            imageState,
            showImageSize
        ) {
            // Skips the sweep until onSizeChanged has measured the area; the target height would
            // otherwise be 0.
            if (showImageSize == Size.Zero) return@LaunchedEffect
            if (imageState == 1) {
                offset.animateTo(
                    targetValue = imageHeightDp,
                    animationSpec = infiniteRepeatable(animation = tween(duration, easing = LinearEasing), repeatMode = RepeatMode.Restart)
                )
            }
        }
    }
}
