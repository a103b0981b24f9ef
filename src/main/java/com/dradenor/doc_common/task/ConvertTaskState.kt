/*
 * Gathers one conversion's step, modes, ids and timestamps through plain setters, then sends them
 * as one EventTracker event. The costs are differences of the stored times, so every time must be
 * set before report runs.
 */
package com.dradenor.doc_common.task

import tracking.EventTracker

/** The timings and steps of one conversion, reported to the event statistics when it ends. */
internal class ConvertTaskState {
    var startTime: Long = 0L
    private var step = 0
    private var uploadStartTime = 0L
    private var convertStartTime = 0L
    private var convertEndTime = 0L
    private var uploadMode = 1
    private var fileType = 1
    private var errorMessage = ""
    private var docId = ""

    fun setStep(step: Int) { this.step = step }
    fun setUploadStartTime(time: Long) { uploadStartTime = time }
    fun setErrorMessage(message: String) { errorMessage = message }
    fun setUploadMode(mode: Int) { uploadMode = mode }
    fun setConvertStartTime(time: Long) { convertStartTime = time }
    fun setConvertEndTime(time: Long) { convertEndTime = time }
    fun setDocId(id: String) { docId = id }
    fun setFileType(type: Int) { fileType = type }

    /**
     * Worked example: upload at 1000, convert start at 4000 and convert end at 9000 report
     * uploadCost 3000 and convertCost 5000; a startTime left at 0 makes totalCost the whole
     * current clock value.
     */
    fun report() {
        EventTracker.track(
            "ConvertTaskState", "step", step, "fileType", fileType, "uploadMode", uploadMode,
            "uploadCost", convertStartTime - uploadStartTime, "convertCost", convertEndTime - convertStartTime,
            "totalCost", System.currentTimeMillis() - startTime, "docId", docId, "error", errorMessage
        )
    }
}
