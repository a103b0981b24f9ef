/*
 * Constraint block for the area left of the export button. It spans from the parent's start to the
 * button's start and from the parent's top to its bottom, and fillToConstraints sizes it to
 * exactly that space.
 */
package com.dradenor.doc_common.ui.preview

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

/**
 * describe：导出按钮左侧区域的约束
 */
class ExportButtonConstraints(
    private val exportBtnRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(exportBtnRef.start)
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
        constrainScope.width = Dimension.fillToConstraints
        constrainScope.height = Dimension.fillToConstraints
    }
}
