/*
 * Applies the app's Material theme. It picks the dark or light color palette, both built from
 * ThemeColors, and wraps the content in MaterialTheme. Typography comes from Typography and shapes
 * from ShapeProvider.
 */
package com.dradenor.doc_common.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

/**
 * Built once when the file loads, so every DefaultTheme call shares this light palette instead of
 * rebuilding it on recomposition.
 */
private val LightColors = lightColors(
    primary = ThemeColors.lightPrimary(),
    secondary = ThemeColors.lightSecondary(),
    background = ThemeColors.lightBackground(),
    surface = ThemeColors.lightSurface(),
    error = ThemeColors.lightError(),
    onPrimary = ThemeColors.lightOnPrimary(),
    onSecondary = ThemeColors.lightOnSecondary(),
    onBackground = ThemeColors.lightOnBackground(),
    onSurface = ThemeColors.lightOnSurface(),
    onError = ThemeColors.lightOnError(),
)

private val DarkColors = darkColors(
    primary = ThemeColors.darkPrimary(),
    secondary = ThemeColors.darkSecondary(),
    background = ThemeColors.darkBackground(),
    surface = ThemeColors.darkSurface(),
    error = ThemeColors.darkError(),
    onPrimary = ThemeColors.darkOnPrimary(),
    onSecondary = ThemeColors.darkOnSecondary(),
    onBackground = ThemeColors.darkOnBackground(),
    onSurface = ThemeColors.darkOnSurface(),
    onError = ThemeColors.darkOnError(),
)

@Composable
fun DefaultTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // darkTheme defaults to the system setting, so callers pass true or false only to force one
    // palette.
    val colors = if (darkTheme) {
        DarkColors
    } else {
        LightColors
    }
    // Typography and shapes are the same for both palettes; only the colors depend on darkTheme.
    val typography = Typography.typography()
    val shape = ShapeProvider.shapes()
    MaterialTheme(
        colors = colors,
        typography = typography,
        shapes = shape,
        content = content,
    )
}
