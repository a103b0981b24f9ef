package com.dradenor.doc_common.ui.index.fragment

import com.dradenor.doc_common.db.entity.ScanEntity

/**
 * State of a page that lists the owner's scan records: the records list (tabs by scan tag), the home
 * card and the record editor.
 */
sealed class PageState {
    object Idle : PageState()
    object Loading : PageState()
    object Empty : PageState()
    object NotLoggedIn : PageState()

    /** The records; the records list holds them by tab title ("全部" first, then each scan tag). */
    class Success private constructor(
        val records: List<ScanEntity>,
        val map: LinkedHashMap<String, List<ScanEntity>>
    ) : PageState() {
        /**
         * A flat list is kept as one tab under an empty title.
         */
        constructor(records: List<ScanEntity>) : this(records, linkedMapOf("" to records))
        /**
         * records is the first tab's list, or empty when the map has none.
         */
        constructor(map: LinkedHashMap<String, List<ScanEntity>>) : this(map.values.firstOrNull() ?: emptyList(), map)
    }

    class Error(val message: String?) : PageState()
}
