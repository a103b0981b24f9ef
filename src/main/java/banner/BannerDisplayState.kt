package banner

/** What the home banner keeps between its loads: how many banners it has shown, and whether one cut short is to come back. */
class BannerDisplayState {
    /**
     * There are no bounds or locking: any count set here, even a negative one, is kept as it is.
     */
    private var shown = 0
    private var pendingShow = false

    fun shownCount(): Int = shown

    fun setShownCount(count: Int) {
        shown = count
    }

    fun hasPendingShow(): Boolean = pendingShow

    fun setPendingShow(pending: Boolean) {
        pendingShow = pending
    }
}
