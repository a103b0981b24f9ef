package com.dradenor.doc_common.util

/** Told the soft keyboard's height (px) over a page and the screen's orientation. */
interface KeyboardHeightListener {
    /**
     * orientation is a Configuration.ORIENTATION value.
     */
    fun onKeyboardHeightChanged(height: Int, orientation: Int)
}
