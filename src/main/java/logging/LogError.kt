package logging

import android.util.Log

/** Logs a caught exception with its stack trace. */
fun Throwable.logError() {
    // Every exception is logged under the one tag "logError", together with its stack trace.
    Log.e("logError", message, this)
}
