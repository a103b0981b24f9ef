/*
 * Maps the convert pages' colour names on ThemeColors to the shared doc colours or to fixed
 * values. Several names return the same shared colour, so changing DocTextColor or DocPageColor
 * also changes other screens.
 */
package com.dradenor.doc_common.ui.theme

import androidx.compose.ui.graphics.Color

// Colours of the convert side (crop, convert, export pages and their dialogs).
fun ThemeColors.loadingDialogBackground() = LoadingDialogBackground
fun ThemeColors.dialogBackgroundColor() = DocPageColor
fun ThemeColors.titleColor() = DocTextColor
fun ThemeColors.titleText() = DocTextColor
fun ThemeColors.imageBackground() = Color(0xFFE6E8EB)
fun ThemeColors.pageCountBackground() = DocOverlayColor
fun ThemeColors.renameBackground() = Color(0xFFE9EEFF)
fun ThemeColors.renameText() = DocAccentColor
fun ThemeColors.pageButtonColor() = Color(0xFF555966)

val BackButtonBackground = Color(0x33FFFFFF)
val LoadingDialogBackground = Color(0xCC000000)
