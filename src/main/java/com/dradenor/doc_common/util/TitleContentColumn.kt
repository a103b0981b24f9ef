/*
 * Lazy list content block that adds a single item, which renders the content text through a
 * TitleContentItem built from the same content and title.
 */
package com.dradenor.doc_common.util

import androidx.compose.foundation.lazy.LazyListScope
import kotlin.jvm.internal.Lambda

internal class TitleContentColumn(
    private val content: String?,
    private val title: String?,
) : Lambda<Unit>(1), (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            TitleContentItem(content = content, title = title).invoke(this)
        }
    }
}
