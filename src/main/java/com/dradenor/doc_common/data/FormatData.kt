package com.dradenor.doc_common.data

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * One row of an export card: the format's icon (drawn [imgWith] wide), its title and what a tap
 * on the row does.
 */
data class FormatData(
    val iconId: Int,
    val title: String,
    val imgWith: Dp = 25.dp,
    val formatClick: () -> Unit = {}
)
