package com.dradenor.doc_common.ui.widget

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.withTransform

/**
 * Canvas gets a plain Modifier with no size, so its drawing area comes only from parent
 * constraints.
 */
@Composable
fun DrawCanvas() {
    Canvas(modifier = Modifier) {
        // Identity transform around an empty draw block; nothing is drawn.
        withTransform({
            translate()
            scale(scaleX = 1f, scaleY = 1f)
            rotate(degrees = 0f)
        }) {

        }
    }
}
