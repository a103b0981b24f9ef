package com.dradenor.doc_common.ui.theme

import androidx.compose.ui.graphics.Color

// The colours the records screens (rename dialog, page turn buttons) name on ThemeColors.

fun ThemeColors.getTextPrimary() = Color(0xFF141414)
fun ThemeColors.getTextSecondary() = Color(0xFF9EA0A8)
fun ThemeColors.getRowBackground() = Color(0xFFF2F5F7)
fun ThemeColors.getErrorColor() = Color(0xFFE53935)
fun ThemeColors.getButtonBackground() = Color(0xFF2655FE)

/** The records editor's title bar and bottom buttons. */
fun ThemeColors.primaryTextColor() = Color(0xFF141414)
fun ThemeColors.accentTextColor() = Color(0xFF2655FE)
fun ThemeColors.colorEnabled() = Color(0xFF141414)
fun ThemeColors.colorDisabled() = Color(0xFFC4C6CC)

/** The "current / total" text of the page turn buttons. */
val DefaultIndicatorTextColor = Color(0xFF141414)
