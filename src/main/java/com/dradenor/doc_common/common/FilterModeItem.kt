package com.dradenor.doc_common.common

/** A filter of the page editor's filter panel: its icon, its label and the FilterType value it applies. */
data class FilterModeItem(val iconRes: Int, val labelRes: Int, val modeValue: Int)
