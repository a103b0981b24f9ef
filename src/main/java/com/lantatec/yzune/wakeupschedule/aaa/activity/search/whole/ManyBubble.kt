/*
 * Models a numbered bubble whose shape comes from a Path: the second constructor shows the number
 * as text, measures the path's bounds once and copies their center and edges into the inherited
 * fields.
 */
package com.lantatec.yzune.wakeupschedule.aaa.activity.search.whole

import display.DensityUtil
import android.graphics.Path
import com.lantatec.yzune.wakeupschedule.aaa.activity.search.base.BaseBubble

class ManyBubble : BaseBubble {
    constructor()

    constructor(number: Int, position: Int, path: Path) {
        text = "$number"
        this.number = number
        this.position = position
        this.path = path
        // Fills bounds first, because the center and edge copies below read it and would otherwise
        // get stale values.
        path.computeBounds(bounds, true)
        centerX = bounds.centerX()
        centerY = bounds.centerY()
        top = bounds.top
        bottom = bounds.bottom
        left = bounds.left
        right = bounds.right
    }

    var state = 0
    var offsetX = 0F
    var offsetY = 0F

    companion object {
        // Bubble sizes in pixels, converted from dp
        @JvmField
        val SIZE_LARGE = DensityUtil.dpToPx(20F)
        @JvmField
        val SIZE_MEDIUM = DensityUtil.dpToPx(14F)
        @JvmField
        val SIZE_SMALL = DensityUtil.dpToPx(10F)
        @JvmField
        val SIZE_TINY = DensityUtil.dpToPx(7F)
    }
}
