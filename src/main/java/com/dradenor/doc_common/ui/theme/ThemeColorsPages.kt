package com.dradenor.doc_common.ui.theme

import androidx.compose.ui.graphics.Color

// The colours the page screens (preview, select, crop) name on ThemeColors.

fun ThemeColors.textColor() = DocTextColor
/**
 * Many names map to one value, so changing DocTextColor recolours all of them.
 */
fun ThemeColors.textPrimary() = DocTextColor
fun ThemeColors.labelTextColor() = DocTextColor
fun ThemeColors.primaryColor() = DocAccentColor
fun ThemeColors.accent() = DocAccentColor
fun ThemeColors.pageBackground() = DocPageColor
/**
 * The same 60 % black overlay as the page count.
 */
fun ThemeColors.indexBackground() = DocOverlayColor
fun ThemeColors.backButtonBackground() = BackButtonBackground

/** Text of the empty and error views and of the loading dialogs (util/ComposeExtKt). */
val TipTextColor = Color(0xFF9EA0A8)
val LoadingTextColor = Color(0xFFFFFFFF)
