package com.homework.fastad.common.player

/** What the video layout reports while it plays (positions and durations in seconds). */
interface VideoPlayListener {
    /**
     * Every method has an empty default, so listeners override only what they need.
     */
    fun onReady() {}
    fun onStart() {}
    fun onFrameReady() {}
    fun onProgress(position: Int, duration: Int) {}
    fun onError(position: Int, what: Int, extra: Int, message: String) {}
    fun onCompleted(position: Int) {}
    fun onDestroyed(position: Int) {}
}
