/*
 * Sends note save failures to the event tracker as "NLog_Save_Error". reportSaveError uses code 2,
 * and subclasses can override reportError.
 */
package com.dradenor.nlog.core

import tracking.EventTracker as StatReporter

open class NLogSaveErrorReporter {

    open fun reportError(errorCode: Int, errorReason: String) {
        StatReporter.instance
            .report("NLog_Save_Error", errorCode, "", "", errorReason, "")
    }

    fun reportSaveError(errorReason: String) {
        reportError(2, errorReason)
    }

    companion object {
    }
}
