package com.dradenor.doc_common.util

/** The text preview page's script calls and the toast of its shown page. */
object DocConsts {
    /** Turns the text preview page to a page (1-based). */
    val changePageScript: (Int) -> String = { page -> "javascript:window.characterPreview_changePage($page)" }

    /**
     * The toast text holds the page number as given.
     */
    fun toastCurrentPage(page: Int): String = "当前第${page}页"
}
