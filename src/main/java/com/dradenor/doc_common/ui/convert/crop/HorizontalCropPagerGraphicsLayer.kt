/*
 * Graphics-layer block that turns off clipping, so content may draw past its bounds.
 */
package com.dradenor.doc_common.ui.convert.crop

import androidx.compose.ui.graphics.GraphicsLayerScope

private object HorizontalCropPagerGraphicsLayer : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.clip = false
    }
}
