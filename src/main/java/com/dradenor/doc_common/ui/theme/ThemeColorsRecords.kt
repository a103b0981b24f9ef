package com.dradenor.doc_common.ui.theme

import androidx.compose.ui.graphics.Color

// The colours the records screens (rename dialog, page turn buttons) name on ThemeColors.

fun ThemeColors.getTextPrimary() = DocTextColor
/**
 * Secondary text is the tip grey of the empty and error views.
 */
fun ThemeColors.getTextSecondary() = TipTextColor
fun ThemeColors.getRowBackground() = DocPageColor
/**
 * The same value as lightError, written as its own literal.
 */
fun ThemeColors.getErrorColor() = Color(0xFFE53935)
fun ThemeColors.getButtonBackground() = DocAccentColor

/** The records editor's title bar and bottom buttons. */
fun ThemeColors.primaryTextColor() = DocTextColor
fun ThemeColors.accentTextColor() = DocAccentColor
fun ThemeColors.colorEnabled() = DocTextColor
/**
 * The only colour here that is not shared.
 */
fun ThemeColors.colorDisabled() = Color(0xFFC4C6CC)

/** The "current / total" text of the page turn buttons. */
val DefaultIndicatorTextColor = DocTextColor
