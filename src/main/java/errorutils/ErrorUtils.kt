package errorutils

import android.util.Log

/** Writes the exception with its stack to the log. */
fun Throwable.logException() {
    // An exception without a message logs an empty text; the stack trace is still attached.
    Log.e("Exception", message.orEmpty(), this)
}
