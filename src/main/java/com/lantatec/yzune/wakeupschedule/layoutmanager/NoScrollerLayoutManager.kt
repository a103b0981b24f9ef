/*
 * Keeps LinearLayoutManager's default vertical layout but allows scrolling only along axes whose
 * constructor flag is true.
 */
package com.lantatec.yzune.wakeupschedule.layoutmanager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * 禁止RecyclerView按某方向滚动的LayoutManager
 *
 */
class NoScrollerLayoutManager(
    context: Context,
    private val scrollVertically: Boolean = false,
    private val scrollHorizontally: Boolean = false
) : LinearLayoutManager(context) {

    /**
     * Both flags default to false, so a plain instance blocks scrolling in either direction.
     */
    override fun canScrollHorizontally(): Boolean {
        return scrollHorizontally
    }

    override fun canScrollVertically(): Boolean {
        return scrollVertically
    }
}
