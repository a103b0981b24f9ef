package exit

import tracking.EventTracker

/** Leaving the login without logging in: recorded as an event. */
object ExitHelper {
    @JvmStatic
    fun exit() {
        // Only records the event; nothing is closed or finished here.
        EventTracker.logEvent("LOGIN_EXIT")
    }
}
