/*
 * Pins an element to the parent's end edge and stretches it from the parent's top to its bottom.
 */
package com.dradenor.doc_common.ui.preview

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object PreviewBottomConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.end.linkTo(scope.parent.end)
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
        scope.width = Dimension.wrapContent
        // fillToConstraints makes the height span the top and bottom links instead of the
        // content's own height.
        scope.height = Dimension.fillToConstraints
    }
}
