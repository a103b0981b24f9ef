package com.dradenor.doc_common.ui.theme

import androidx.compose.ui.graphics.Color

// Colours of the convert side (crop, convert, export pages and their dialogs).
fun ThemeColors.loadingDialogBackground() = LoadingDialogBackground
fun ThemeColors.dialogBackgroundColor() = Color(0xFFF2F5F7)
fun ThemeColors.titleColor() = Color(0xFF141414)
fun ThemeColors.titleText() = Color(0xFF141414)
fun ThemeColors.imageBackground() = Color(0xFFE6E8EB)
fun ThemeColors.pageCountBackground() = Color(0x99000000)
fun ThemeColors.renameBackground() = Color(0xFFE9EEFF)
fun ThemeColors.renameText() = Color(0xFF2655FE)
fun ThemeColors.pageButtonColor() = Color(0xFF555966)

val BackButtonBackground = Color(0x33FFFFFF)
val LoadingDialogBackground = Color(0xCC000000)
