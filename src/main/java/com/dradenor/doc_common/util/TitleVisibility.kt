/*
 * Pins the title to the parent's top and to both of its sides without margins, and removes it from
 * layout when the title text is null or empty.
 */
package com.dradenor.doc_common.util

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Visibility
import kotlin.jvm.internal.Lambda

internal class TitleVisibility(private val title: String?) : Lambda<Unit>(1), (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.top.linkTo(scope.parent.top)
        scope.visibility = if (title.isNullOrEmpty()) Visibility.Companion.Gone else Visibility.Companion.Visible
    }
}
