package com.dradenor.doc_common.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** One row of a title bar's "more" menu (TitleMoreView): its icon, its title and what a tap does. */
data class MoreItem(
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
    val action: () -> Unit
)
