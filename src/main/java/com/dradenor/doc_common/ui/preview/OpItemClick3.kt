package com.dradenor.doc_common.ui.preview

// No-op click handler
internal object OpItemClick3 : () -> Unit {
    /**
     * A singleton with no state, so every caller can share it.
     */
    override fun invoke() {
    }
}
