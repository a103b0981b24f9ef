/*
 * Constrains the title line directly under the title template reference, stretched across the
 * parent's full width with no margins, and shows it only when hasTitleLine is true.
 */
package com.dradenor.doc_common.util

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.Visibility
import kotlin.jvm.internal.Lambda

internal class TitleLineConstraints(
    private val titleTemplateRef: ConstrainedLayoutReference,
    private val hasTitleLine: Boolean,
) : Lambda<Unit>(1), (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.top.linkTo(titleTemplateRef.bottom)
        scope.width = Dimension.Companion.fillToConstraints
        // When this line is Gone, items linked to its bottom use their goneMargin instead, as the
        // content constraints do.
        scope.visibility = if (hasTitleLine) Visibility.Companion.Visible else Visibility.Companion.Gone
    }
}
