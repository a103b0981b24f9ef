package com.homework.fastad.model.local

/** How a click came about: its type, whether a shake made it, and the click-area flags. */
class ClickExtraInfo(
    var clickType: Int = 1,
    var isShaked: Boolean = false,
    var isEffective: Boolean = false
) {
    /**
     * Set after construction; each starts at false or 0.
     */
    var optimize: Boolean = false
    var enableCtrMutex: Boolean = false
    var clickAreaType: Int = 0
    var isDownloadClicked: Boolean = false
}
