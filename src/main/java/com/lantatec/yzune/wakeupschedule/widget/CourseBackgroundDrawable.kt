package com.lantatec.yzune.wakeupschedule.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel

/**
 * The background of the "+" cell in the course grid: a light rounded block in the theme colour,
 * the same size as a course of the shown table.
 */
class CourseBackgroundDrawable(viewModel: ScheduleViewModel) : Drawable() {
    /**
     * Alpha 0x33 is about 20% opacity.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x332E7CF6 }
    private val rect = RectF()

    override fun draw(canvas: Canvas) {
        // Example: a cell 120 px wide has a corner radius of 10 px.
        val radius = bounds.width() / 12f
        rect.set(bounds)
        // A 2 px inset on each side leaves a gap between neighbouring cells.
        rect.inset(2f, 2f)
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    override fun setAlpha(alpha: Int) {
        // This replaces the 0x33 alpha of the starting colour.
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
