package com.dradenor.doc_common.ui.theme

import androidx.compose.material.Shapes
import androidx.compose.material.Typography as MaterialTypography
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The library's palette: the light and dark colours of DefaultTheme. */
object ThemeColors {
    /**
     * Plain functions: every call returns the same colour.
     */
    fun lightPrimary() = Color(0xFF1E6FFF)
    fun lightSecondary() = Color(0xFF00A870)
    fun lightBackground() = Color(0xFFF5F6F8)
    fun lightSurface() = Color.White
    fun lightError() = Color(0xFFE53935)
    fun lightOnPrimary() = Color.White
    fun lightOnSecondary() = Color.White
    fun lightOnBackground() = Color(0xFF141414)
    fun lightOnSurface() = Color(0xFF141414)
    fun lightOnError() = Color.White
    fun darkPrimary() = Color(0xFF5C9BFF)
    fun darkSecondary() = Color(0xFF3DD69E)
    fun darkBackground() = Color(0xFF121212)
    fun darkSurface() = Color(0xFF1E1E1E)
    fun darkError() = Color(0xFFEF9A9A)
    fun darkOnPrimary() = Color.Black
    fun darkOnSecondary() = Color.Black
    fun darkOnBackground() = Color(0xFFEDEDED)
    fun darkOnSurface() = Color(0xFFEDEDED)
    fun darkOnError() = Color.Black
}

/** The colours the doc screens share, returned under the several names they call (ThemeColors*.kt). */
val DocTextColor = Color(0xFF141414)
/**
 * primaryColor(), accent() and the rename text use this, not lightPrimary.
 */
val DocAccentColor = Color(0xFF2655FE)
val DocPageColor = Color(0xFFF2F5F7)
/**
 * Black at 0x99 alpha, about 60 % opacity.
 */
val DocOverlayColor = Color(0x99000000)

/** The library's text styles (Material's defaults). */
object Typography {
    // Nothing is overridden, so Material's default styles apply.
    fun typography() = MaterialTypography()
}

/** The library's shapes: small rounded corners. */
object ShapeProvider {
    /**
     * Only the three sizes are set.
     */
    fun shapes() = Shapes(
        small = RoundedCornerShape(4.dp),
        medium = RoundedCornerShape(8.dp),
        large = RoundedCornerShape(12.dp)
    )
}
