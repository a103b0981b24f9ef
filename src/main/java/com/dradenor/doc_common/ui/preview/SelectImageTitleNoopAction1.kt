package com.dradenor.doc_common.ui.preview

/**
 * A placeholder click handler for the title that does nothing.
 */
internal object SelectImageTitleNoopAction1 : () -> Unit {
    override fun invoke() {}
}
