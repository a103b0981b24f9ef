package com.dradenor.doc_common.data

/** A row of a title bar's more menu (TitleMoreView): its icon, its title and what a tap does. */
data class MoreItem(val iconRes: Int, val titleRes: Int, val action: () -> Unit)
