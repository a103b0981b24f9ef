package com.dradenor.doc_common.ui.theme

import androidx.compose.ui.graphics.Color

// The colours the page screens (preview, select, crop) name on ThemeColors.

fun ThemeColors.textColor() = Color(0xFF141414)
fun ThemeColors.textPrimary() = Color(0xFF141414)
fun ThemeColors.labelTextColor() = Color(0xFF141414)
fun ThemeColors.primaryColor() = Color(0xFF2655FE)
fun ThemeColors.accent() = Color(0xFF2655FE)
fun ThemeColors.pageBackground() = Color(0xFFF2F5F7)
fun ThemeColors.indexBackground() = Color(0x99000000)
fun ThemeColors.backButtonBackground() = Color(0x33FFFFFF)

/** Text of the empty and error views and of the loading dialogs (util/ComposeExtKt). */
val TipTextColor = Color(0xFF9EA0A8)
val LoadingTextColor = Color(0xFFFFFFFF)
