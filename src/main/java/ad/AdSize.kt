package ad

/** Size of a banner ad in dp. */
class AdSize(val width: Int, val height: Int)
