/*
 * Shows a string in a platform TextView wrapped by AndroidView so that font padding can be
 * switched off. The factory builds the TextView once. The update block then copies every parameter
 * onto that view each time it runs. Size, color, letter spacing and line height are only written
 * when they are specified, so the view keeps its earlier values for them. Typeface, gravity,
 * maxLines, ellipsize and text are written on every run.
 */
package com.dradenor.doc_common.ui.widget

import android.graphics.Typeface
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.viewinterop.AndroidView

/**
 * 不具备 FontPadding 的文字
 */

@Composable
fun NoFontPaddingText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified, // 字符间距
    textAlign: TextAlign? = null, // 对齐方式
    lineHeight: TextUnit = TextUnit.Unspecified, // 行高(具体依赖API版本)
    overflow: TextOverflow = TextOverflow.Clip, // 超出后展示方式: 裁切、...，不支持渐退
    maxLines: Int = Int.MAX_VALUE, // 最大行数
) {

    // Holds DisplayMetrics, not a single density number, because applyDimension needs the metrics
    // to turn sp into pixels.
    val density = LocalContext.current.resources.displayMetrics

    AndroidView(
        factory = { context ->
            TextView(context).apply {
                // Set in the factory only, so it is applied once per view instance and carries
                // over to every later update.
                includeFontPadding = false
            }
        },
        modifier = modifier,
        update = {
            // 设置字号
            if (fontSize != TextUnit.Unspecified) {
                // Any unit that is not sp, em included, falls through to the pixel branch.
                if (fontSize.isSp) {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.value)
                } else {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize.value)
                }
            }
            // 设置文字颜色
            if (color != Color.Unspecified) {
                // toArgb packs the Compose color into the ARGB int that TextView takes.
                it.setTextColor(color.toArgb())
            }

            // 设置字形
            if (fontStyle == FontStyle.Italic) {
                // Only exactly FontWeight.Bold gives bold italic; other weights such as SemiBold
                // give plain italic.
                if (fontWeight == FontWeight.Bold) {
                    it.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
                } else {
                    it.typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)
                }
            } else {
                it.typeface = Typeface.DEFAULT
            }

            // FontWeight
            if (fontStyle != FontStyle.Italic && fontWeight == FontWeight.Bold) {
                // This block only acts on non-italic text and overrides the typeface set above;
                // the italic typeface stays as it is.
                it.typeface = Typeface.DEFAULT_BOLD
            } else if (fontStyle != FontStyle.Italic) {
                it.typeface = Typeface.DEFAULT
            }

            // 设置字符间距
            if (letterSpacing != TextUnit.Unspecified) {
                // TextView letter spacing is in ems, so sp is turned into pixels and divided by
                // the current textSize, which is set above. For example, 2.sp at scale 3 with 42px
                // text gives 6/42 ≈ 0.143 em. With COMPLEX_UNIT_PX, applyDimension returns the
                // value unchanged.
                val space = if (letterSpacing.isSp) {
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        letterSpacing.value,
                        density
                    ) / it.textSize
                } else {
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_PX,
                        letterSpacing.value,
                        density
                    )
                }
                it.letterSpacing = space
            }

            // 设置文字对齐方式
            val gravity: Int = when (textAlign) {
                // A null, Left, Right or Justify alignment falls to the else branch and maps to
                // START.
                TextAlign.Center -> Gravity.CENTER
                TextAlign.Start -> Gravity.START
                TextAlign.End -> Gravity.END
                else -> Gravity.START
            }
            it.gravity = gravity

            // 行高，API必须高于 P
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && lineHeight != TextUnit.Unspecified) {
                // On API levels below P, lineHeight is ignored. For example, 20.sp at scale 2.625
                // gives 52.5px, which toInt truncates to 52.
                val height = if (lineHeight.isSp) {
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        lineHeight.value,
                        density
                    )
                } else {
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_PX,
                        lineHeight.value,
                        density
                    )
                }
                it.lineHeight = height.toInt()
            }
            // 最大行数
            it.maxLines = maxLines

            // 超出长度的显示方式，不支持 TextOverflow.Visible 和 TextOverflow.Fade
            if (overflow == TextOverflow.Ellipsis) {
                // Only Ellipsis sets an end ellipsis; Clip and every other value clear it. With
                // the default maxLines of Int.MAX_VALUE, no line limit applies.
                it.ellipsize = TextUtils.TruncateAt.END
            } else {
                it.ellipsize = null
            }

            // 别忘了 set text
            it.text = text
        },
    )
}
