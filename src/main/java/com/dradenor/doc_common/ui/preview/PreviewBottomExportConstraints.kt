/*
 * Places an element just before the referenced export button, at the parent's full height, with
 * its width set by its content.
 */
package com.dradenor.doc_common.ui.preview

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class PreviewBottomExportConstraints(
    private val exportBtnRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        // The element's end edge meets the button's start edge, so the two sit side by side with
        // no gap.
        scope.end.linkTo(exportBtnRef.start)
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
        scope.width = Dimension.wrapContent
        scope.height = Dimension.fillToConstraints
    }
}
