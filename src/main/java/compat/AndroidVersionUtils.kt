package compat

import android.os.Build

/** Platform checks of the widget receivers (not the home banner's `config.AndroidVersionUtils`). */
object AndroidVersionUtils {
    /** Widget receivers finish their work after onReceive (goAsync) on every supported version. */
    fun useGoAsync(): Boolean = true

    /** Since Android 8 pending SharedPreferences writes are queued in QueuedWork, which a receiver waits for. */
    fun needsQueuedWorkWait(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
