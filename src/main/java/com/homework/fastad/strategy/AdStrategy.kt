package com.homework.fastad.strategy

/** A way of finding the ad of a spot. */
abstract class AdStrategy {
    /** The ad came from the preload cache. */
    var isPreloaded: Boolean = false
    /** The position has bidding code positions. */
    var isBidding: Boolean = false

    /**
     * BaseDispatcherStrategy sets isPreloaded and isBidding in start.
     */
    abstract fun start()
    abstract fun destroy()
}
