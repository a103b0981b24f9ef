package adfree

/** When the ad was last clicked (ms), so that a return to the page can be told from a click. */
class ClickTimer {
    /**
     * 0 until the first recordClick; the caller supplies the time.
     */
    var lastClickTime: Long = 0
        private set

    fun recordClick(time: Long) {
        lastClickTime = time
    }
}
