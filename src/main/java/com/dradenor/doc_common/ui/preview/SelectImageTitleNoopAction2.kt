package com.dradenor.doc_common.ui.preview

/**
 * A second placeholder click handler that does nothing.
 */
internal object SelectImageTitleNoopAction2 : () -> Unit {
    override fun invoke() {}
}
