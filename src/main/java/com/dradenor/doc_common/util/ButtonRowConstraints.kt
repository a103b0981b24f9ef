/*
 * Constrains the button row of a constraint layout: it spans the parent with 20 dp side margins,
 * sits 21 dp below the content reference and 28 dp above the parent's bottom, and has a fixed 44
 * dp height.
 */
package com.dradenor.doc_common.util

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.Visibility
import kotlin.jvm.internal.Lambda

internal class ButtonRowConstraints(
    private val contentRef: ConstrainedLayoutReference,
    private val buttonNegativeText: String?,
    private val buttonPositiveText: String?,
) : Lambda<Unit>(1), (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start, margin = 20.dp)
        scope.end.linkTo(scope.parent.end, margin = 20.dp)
        scope.top.linkTo(contentRef.bottom, margin = 21.dp)
        scope.bottom.linkTo(scope.parent.bottom, margin = 28.dp)
        // The width fills the space between the two 20 dp side links, so a 360 dp wide parent
        // gives a 320 dp row.
        scope.width = Dimension.Companion.fillToConstraints
        scope.height = Dimension.Companion.value(44.dp)
        // Hidden only when neither button has a label
        scope.visibility =
            if (buttonNegativeText == null && buttonPositiveText == null) Visibility.Companion.Gone else Visibility.Companion.Visible
    }
}
