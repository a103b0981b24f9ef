package report

import android.util.Log

/** Reports a caught, non-fatal error: written to the log under its key (no crash server here). */
object ErrorReporter {
    fun report(message: String, key: String, error: Throwable) {
        Log.e("ErrorReporter", "$key: $message", error)
    }
}
