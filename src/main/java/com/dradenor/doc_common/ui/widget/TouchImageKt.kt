/*
 * Shows an image loaded with AsyncImage that can be pinched to zoom, dragged, and double-tapped to
 * switch between 1x and 2x. Taps and long presses are passed to the callbacks. Scale and offset
 * are Compose state that graphicsLayer reads. The transform handler clamps scale to 0.8–3 and
 * clamps panning through calOffset, using the fitted image bounds that onSizeChanged computes.
 * When all pointers lift below 1x, a LaunchedEffect animates back to 1x with no offset. A new
 * state value resets the zoom and restarts both gesture handlers.
 */
package com.dradenor.doc_common.ui.widget

import android.animation.ValueAnimator
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize
import coil.compose.AsyncImage
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.calculateCurrentOffsetForPage
import com.dradenor.doc_common.util.detectCustomTransformGestures
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.sign

@Composable
fun TouchImage(
    model: Any?,
    modifier: Modifier = Modifier,
    enable: Boolean = true,
    page: Int = 0,
    pagerScope: PagerScope? = null,
    realImageSize: IntSize = IntSize(0, 0),
    state: Int = 0,
    onLongPress: () -> Unit = {},
    onPress: () -> Unit = {}
) {
    // Keyed on state, so passing a different state value starts again at scale 1 with no offset.
    var scale by remember(state) { mutableStateOf(1f) }
    var offset by remember(state) { mutableStateOf(Offset.Zero) }
    // Not keyed on state; until the first size callback it stays Unspecified, and calOffset then
    // returns Offset.Zero.
    var imgSize by remember { mutableStateOf(Size.Unspecified) }
    var needRecovery by remember { mutableStateOf(false) }
    // These are plain locals captured by the lambdas below, not Compose state, so writing them
    // triggers no recomposition.
    var viewSize = IntSize.Zero
    var animator: ValueAnimator? = null
    val scaleFit = ContentScale.Fit
    // With enable false, the caller's modifier is used alone: no transform and no gesture or tap
    // handling.
    val modyfier = if (!enable) {
        modifier
    } else {
        modifier
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
                translationX = offset.x
                translationY = offset.y
                // Reset the zoom once the page has been scrolled fully away
                if (pagerScope != null) {
                    // An absolute page offset of exactly 1 means this page is one full page from
                    // the current one, so the zoom is dropped there.
                    if (abs(pagerScope.calculateCurrentOffsetForPage(page)) == 1f) {
                        scale = 1f
                        offset = Offset.Zero
                    }
                }
            }
            .onSizeChanged {
                viewSize = it
                if (viewSize != IntSize.Zero && realImageSize != IntSize.Zero) {
                    // Example: a 2000x1000 image in a 1000x1000 view gives widthScale 2 and
                    // heightScale 1, so width limits and imgSize is 1000x500, matching
                    // ContentScale.Fit.
                    val widthScale = realImageSize.width / viewSize.width.coerceAtLeast(1).toFloat()
                    val heightScale = realImageSize.height / viewSize.height.coerceAtLeast(1).toFloat()
                    // 适配宽或者高
                    imgSize = if (widthScale > heightScale) {
                        Size(viewSize.width.toFloat(), realImageSize.height / widthScale)
                    } else {
                        Size(realImageSize.width / heightScale, viewSize.height.toFloat())
                    }
                } else if (viewSize != IntSize.Zero) {
                    // Without a real image size, the whole view is taken as the image bounds.
                    imgSize = viewSize.toSize()
                }

            }
            .pointerInput(state) {
                // Pan is multiplied by the new scale before clamping. The lambda returns
                // allowConsume, which is false when calOffset reports a mainly horizontal
                // overshoot.
                detectCustomTransformGestures(
                    allPointerUp = {
                        needRecovery = scale < 1f
                    },
                    onGesture = { centroid, pan, zoom, _ ->
                        var allowConsume = true
                        scale =
                            (scale * zoom)
                                .coerceAtLeast(0.8f)
                                .coerceAtMost(3f)
                        offset = calOffset(imgSize, scale, offset + (pan * scale)) { isOutBound ->
                            allowConsume = !isOutBound
                        }
                        allowConsume
                    }
                )
            }
            .pointerInput(state) {
                detectTapGestures(
                    onDoubleTap = { tapOffset ->
                        val containerCenter = Offset(viewSize.width / 2f, viewSize.height / 2f)
                        val vector = ((offset + containerCenter) - tapOffset)
                        animator?.cancel()
                        animator = ValueAnimator.ofFloat(
                            scale,
                            if (scale <= 1f) 2f else 1f
                        ).apply {
                            // Here offset is clamped against viewSize rather than imgSize. At or
                            // below scale 1 it snaps to zero.
                            addUpdateListener {
                                scale = it.animatedValue as Float
                                offset = if (scale <= 1f) {
                                    Offset.Zero
                                } else {
                                    calOffset(viewSize.toSize(), scale, vector * scale)
                                }
                            }
                            // No duration is set, so ValueAnimator's default applies. Any earlier
                            // double-tap animation was cancelled above.
                            start()
                        }
                    },
                    onLongPress = {
                        onLongPress()
                    },
                    onTap = {
                        onPress()
                    }
                )
            }
    }

    AsyncImage(
        model = model,
        contentDescription = "",
        modifier = modyfier,
        contentScale = scaleFit
    )
    // Example: released at scale 0.8, deltaScale is 0.2, so at animatedValue 0.5 the scale is 0.9
    // and the offset is halfway to zero. Resetting the flag reruns this effect, which then does
    // nothing.
    LaunchedEffect(needRecovery) {
        if (needRecovery) {
            val fromScale = scale
            val fromOffset = offset
            val deltaScale = 1 - fromScale
            val deltaX = 0f - offset.x
            val deltaY = 0f - offset.y
            val recoveryAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 250
                addUpdateListener {
                    val animatedValue = it.animatedValue as Float
                    scale = fromScale + deltaScale * animatedValue
                    offset = Offset(
                        fromOffset.x + deltaX * animatedValue,
                        fromOffset.y + deltaY * animatedValue
                    )
                }
            }
            recoveryAnimator.start()
            needRecovery = false
        }
    }
}

/**
 * Clamps offset so the scaled content never moves past its own edge. Example: width 1000 at scale
 * 2 gives maxX 500, so x 700 becomes 500. The callback gets true when horizontal overshoot is
 * positive and larger than vertical overshoot, or when size is Unspecified. Below scale 1 the
 * offset passes through unchanged.
 */
private fun calOffset(
    size: Size,
    scale: Float,
    offset: Offset,
    callback: (Boolean) -> Unit = {}
): Offset {
    if (size == Size.Unspecified) {
        callback(true)
        return Offset.Zero
    }
    var newOffset = offset
    if (scale >= 1f) {
        val maxX = size.width * (scale - 1f) / 2f
        val maxY = size.height * (scale - 1f) / 2f
        val overX = offset.x.absoluteValue - maxX
        val overY = offset.y.absoluteValue - maxY
        if (overX > 0) {
            newOffset = Offset(offset.x.sign * maxX, offset.y)
        }
        if (overY > 0) {
            newOffset = Offset(newOffset.x, newOffset.y.sign * maxY)
        }
        callback((overX > 0 && overX > overY))
    } else {
        callback(false)
    }
    return newOffset
}
