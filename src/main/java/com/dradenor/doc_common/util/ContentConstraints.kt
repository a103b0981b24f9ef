/*
 * Constrains the content text under the title line reference, spanning the parent with 20 dp side
 * margins, and removes it from layout when the content is null or empty.
 */
package com.dradenor.doc_common.util

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.Visibility
import kotlin.jvm.internal.Lambda

internal class ContentConstraints(
    private val titleLineRef: ConstrainedLayoutReference,
    private val title: String?,
    private val content: String?,
) : Lambda<Unit>(1), (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start, margin = 20.dp)
        scope.end.linkTo(scope.parent.end, margin = 20.dp)
        // A larger gap above the content when the title is empty
        scope.top.linkTo(
            titleLineRef.bottom,
            margin = if (title == "") 24.dp else 12.dp,
            goneMargin = 24.dp
        )
        // The goneMargin above applies when the title line is Gone, which keeps the same 24 dp gap
        // as an empty title. A null title is not equal to "", so it gets 12 dp.
        scope.width = Dimension.Companion.fillToConstraints
        scope.visibility = if (content.isNullOrEmpty()) Visibility.Companion.Gone else Visibility.Companion.Visible
    }
}
