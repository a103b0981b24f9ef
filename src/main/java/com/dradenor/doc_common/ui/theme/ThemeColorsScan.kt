package com.dradenor.doc_common.ui.theme

import androidx.compose.ui.graphics.Color

// Colours of the scanner's page editor.
val ThemeColors.buttonBackground get() = DocAccentColor
/**
 * DocTextColor at 0x1A alpha, about 10 %.
 */
fun ThemeColors.getBorderColor() = Color(0x1A141414)
