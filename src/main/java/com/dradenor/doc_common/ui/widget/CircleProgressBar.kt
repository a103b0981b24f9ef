/*
 * Draws a ring-shaped progress indicator: a background arc over the whole sweep, then a foreground
 * arc over the share given by progress divided by maxProgress. Progress animates toward each new
 * value over 1000 ms and the Canvas reads the animated value, so the foreground arc changes
 * smoothly. One Paint is recolored between draws, background first so the foreground lies on top.
 */
package com.dradenor.doc_common.ui.widget

import logging.Logger
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val logger = Logger.getLogger("CircleProgressBar")

/**
 * 圆环进度条
 */
@Composable
fun CircleProgressBar(
    progress: Float, // 进度值
    modifier: Modifier = Modifier,
    maxProgress: Float = 100f, // 最大进度值
    strokeWidthDp: Dp = 5.dp, // 宽度
    startAngle: Float = 0f, // 起始角度
    sweepAngle: Float = 360f, // 圆环总共扫过的角度
    color: Color = Color.Green, // 前景色
    backgroundColor: Color = Color.LightGray, // 背景色
) {

    logger.d("progress: $progress")
    // 动画
    val animatedProgress = animateFloatAsState(
        targetValue = progress,
        animationSpec = tween(1000)
    )

    // 执行绘制
    Canvas(modifier = modifier) {
        val strokeWidthPx = strokeWidthDp.toPx() // 将 Dp 转换为 px
        val minSize: Float = size.minDimension
        val strokeWidthHalf = strokeWidthPx / 2
        // Half the stroke is subtracted so the stroke stays inside the smaller side: a 100 px side
        // with a 10 px stroke gives radius 45 and bounds 5 to 95.
        val radius = (minSize / 2) - strokeWidthHalf

        val paint: Paint = Paint().apply {
            this.strokeCap = StrokeCap.Round // 设置为圆角
            this.strokeWidth = strokeWidthPx
            this.style = PaintingStyle.Stroke // 描边，不填充
            this.isAntiAlias = true
        }
        val left = strokeWidthHalf
        val top = strokeWidthHalf
        val right = left + radius * 2
        val bottom = top + radius * 2

        // 绘制背景色
        paint.color = backgroundColor
        drawContext.canvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, false, paint)

        // 绘制前景色
        paint.color = color
        // The foreground sweep scales with the animated progress: 360 × 25 / 100 gives a 90 degree
        // arc.
        drawContext.canvas.drawArc(
            left,
            top,
            right,
            bottom,
            startAngle,
            sweepAngle * animatedProgress.value / maxProgress,
            false,
            paint
        )
    }
}
