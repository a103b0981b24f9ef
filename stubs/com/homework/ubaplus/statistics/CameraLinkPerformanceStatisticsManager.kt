package com.homework.ubaplus.statistics

/**
 * Stand-in for the performance-statistics SDK of the camera link (not to be had): it takes the
 * timing marks of a scanned page's processing and keeps nothing.
 */
object CameraLinkPerformanceStatisticsManager {
    fun onCompressStart() {}
    fun onCompressEnd() {}
    fun onRequestStart() {}
    fun onRequestEnd() {}
    fun onAdvancedRequest() {}
    fun onProcessEnd() {}
}
