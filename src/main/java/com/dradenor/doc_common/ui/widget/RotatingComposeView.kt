/*
 * Spins any composable content around its center without end by animating a rotation angle from 0
 * to 360 degrees in a loop, with each full turn lasting duration milliseconds.
 */
package com.dradenor.doc_common.ui.widget

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate

@Composable
fun RotatingComposeView(
    modifier: Modifier,
    content: @Composable () -> Unit,
    duration:Int=2*1000,
){
    // Remembered so that the current angle survives recomposition instead of resetting to 0.
    val animatable = remember {
        Animatable(0f)
    }
    // Keyed on Unit, so this runs once on entering composition. With linear easing and the 2000 ms
    // default, the speed is 180 degrees per second. Restart jumps from 360 back to 0, which is the
    // same orientation.
    LaunchedEffect(Unit) {
        animatable.animateTo(
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = duration, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            ))
    }
    // Reading the value here recomposes the Box on every animation frame.
    Box(modifier.rotate(animatable.value),contentAlignment=Alignment.TopStart){
        content()
    }
}
