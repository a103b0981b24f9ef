package com.lantatec.yzune.wakeupschedule.settings

/** Told when a [SwipeRevealLayout] row opens or closes (e.g. to keep one row open at a time). */
interface SwipeController {
    /**
     * Every row reports to one controller, which tells rows apart by the layout passed.
     */
    fun onOpen(layout: SwipeRevealLayout)

    fun onClose(layout: SwipeRevealLayout)
}
