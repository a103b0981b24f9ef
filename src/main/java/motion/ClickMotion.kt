package motion

/** Where a click went down and up on the ad's view (px). */
data class ClickMotion(val downX: Float, val downY: Float, val upX: Float, val upY: Float)
