package com.lantatec.yzune.wakeupschedule.action.download

/** Where a file download stands: waiting to start, running, done, or failed. */
enum class DownloadState {
    PENDING,
    DOWNLOADING,
    /**
     * SUCCESS and FAILURE are the two outcomes; the other two are in-progress states.
     */
    SUCCESS,
    FAILURE,
}
