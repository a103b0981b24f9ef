/*
 * Shows an image over full-screen content that starts near the lower-right edge. The user can drag
 * it, tap it to run a callback, and it returns to its start spot five seconds after release. Raw
 * MotionEvents drive it: down resets the touch state and cancels any pending return, move centers
 * the image under the finger once past touch slop, and up chooses between click and drag and then
 * schedules the return. The image's measured pixel size feeds both the start position and the drag
 * limits.
 */
package com.dradenor.doc_common.ui.widget

import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun DragFloatComposeView(
    imageResId: Int,
    widthDp: Float,
    heightDp: Float,
    onClick: () -> Unit = {},
) {
    val context = LocalContext.current
    val displayMetrics = context.resources.displayMetrics
    val screenWidth = displayMetrics.widthPixels
    val screenHeight = displayMetrics.heightPixels

    val coroutineScope = rememberCoroutineScope()
    val viewConfiguration = ViewConfiguration.get(context)
    val touchSlop = viewConfiguration.scaledTouchSlop
    val minimumFlingVelocity = viewConfiguration.scaledMinimumFlingVelocity
    val maximumFlingVelocity = viewConfiguration.scaledMaximumFlingVelocity
    // Obtained once and reused for every gesture, then released by the DisposableEffect at the
    // end.
    val velocityTracker = remember { VelocityTracker.obtain() }

    var floatViewSize by remember { mutableStateOf(IntSize(0, 0)) }

    // The image straddles 98% of the width. With a 1080 px screen and a 100 px image, the left
    // edge sits at 1058.4 - 50 = 1008.4, so part of the image lies past the right edge.
    fun calcStartOffsetX(targetView: IntSize) = screenWidth * 0.98f - targetView.width * 0.5f
    // Puts the image's bottom edge at 84% of the screen height.
    fun calcStartOffsetY(targetView: IntSize) = screenHeight * 0.84f - targetView.height

    // These four states are keyed on floatViewSize. The first composition uses a size of 0, and
    // when onSizeChanged reports the real size they are rebuilt at the matching start position.
    // Any later size change also discards the dragged position.
    var currentOffsetX by remember(floatViewSize) { mutableStateOf(calcStartOffsetX(floatViewSize)) }
    var currentOffsetY by remember(floatViewSize) { mutableStateOf(calcStartOffsetY(floatViewSize)) }
    // Holds the resting position after the last release, which the click test compares against.
    var lastOffsetX by remember(floatViewSize) { mutableStateOf(calcStartOffsetX(floatViewSize)) }
    var lastOffsetY by remember(floatViewSize) { mutableStateOf(calcStartOffsetY(floatViewSize)) }

    var job by remember(coroutineScope) { mutableStateOf<Job?>(null) }

    // The down point in screen coordinates, used only for the drag-start slop test.
    var downRawX by remember { mutableStateOf(0f) }
    var downRawY by remember { mutableStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }

    Box(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .offset {
                    IntOffset(
                        currentOffsetX.roundToInt(), currentOffsetY.roundToInt()
                    )
                }
                .pointerInteropFilter { motionEvent ->
                    when (motionEvent.action) {
                        MotionEvent.ACTION_DOWN -> {
                            velocityTracker.apply {
                                clear()
                                addMovement(motionEvent)
                            }
                            // Cancels a pending snap-back so it cannot move the image while the
                            // user is touching it.
                            job?.cancel()
                            job = null
                            downRawX = motionEvent.rawX
                            downRawY = motionEvent.rawY
                            isDragging = false
                            true
                        }

                        MotionEvent.ACTION_UP -> {
                            velocityTracker.apply {
                                addMovement(motionEvent)
                                computeCurrentVelocity(1000, maximumFlingVelocity.toFloat())
                            }
                            val xVelocity = velocityTracker.getXVelocity(motionEvent.getPointerId(0))
                            val yVelocity = velocityTracker.getYVelocity(motionEvent.getPointerId(0))
                            // Counts as a click only if the image moved less than touch slop since
                            // the last rest and the release velocities do not exceed the minimum
                            // fling velocity. Velocities are in pixels per second because of the
                            // 1000 units passed above.
                            val diffX = abs(currentOffsetX - lastOffsetX)
                            val diffY = abs(currentOffsetY - lastOffsetY)
                            if (diffX < touchSlop && diffY < touchSlop && xVelocity <= minimumFlingVelocity && yVelocity <= minimumFlingVelocity) {
                                onClick()
                            }

                            // Records the new rest position before scheduling the return.
                            lastOffsetX = currentOffsetX
                            lastOffsetY = currentOffsetY

                            // Snap back to the start position after a pause
                            job = coroutineScope.launch {
                                // After 5000 ms both current and last offsets go back to the
                                // start, recomputed from the size at that moment.
                                delay(5000L)
                                currentOffsetX = calcStartOffsetX(floatViewSize)
                                currentOffsetY = calcStartOffsetY(floatViewSize)
                                lastOffsetX = currentOffsetX
                                lastOffsetY = currentOffsetY
                            }
                            true
                        }

                        MotionEvent.ACTION_MOVE -> {
                            velocityTracker.addMovement(motionEvent)
                            // Dragging starts once the finger moves touchSlop pixels from the down
                            // point on either axis, and it stays on until the next down.
                            if (abs(motionEvent.rawX - downRawX) >= touchSlop || abs(motionEvent.rawY - downRawY) >= touchSlop) {
                                isDragging = true
                            }
                            if (isDragging) {
                            // Centers the image on the finger and clamps X so it stays on screen,
                            // between 0 and screenWidth minus the image width.
                            currentOffsetX = (motionEvent.rawX - floatViewSize.width / 2f)
                                .coerceAtLeast(0f)
                                .coerceAtMost((screenWidth - floatViewSize.width).toFloat())
                            // Y is clamped by half the image height instead of the full height.
                            // With a 100 px image on a 2000 px screen, the top edge ranges from 50
                            // to 1950.
                            currentOffsetY = (motionEvent.rawY - floatViewSize.height / 2f)
                                .coerceAtLeast(floatViewSize.height / 2f)
                                .coerceAtMost((screenHeight - floatViewSize.height / 2).toFloat())
                            }
                            true
                        }

                        else -> false
                    }
                }
        ) {
            // onSizeChanged reports the laid-out pixel size of the image, and that size drives
            // every offset calculation above.
            Image(
                painter = painterResource(id = imageResId),
                contentDescription = "",
                modifier = Modifier
                    .width(widthDp.dp)
                    .height(heightDp.dp)
                    .onSizeChanged { floatViewSize = it },
                contentScale = ContentScale.FillBounds
            )
        }
    }

    // Keyed on Unit, so the tracker is recycled only when this composable leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            velocityTracker.recycle()
        }
    }
}
