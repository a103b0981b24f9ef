package tracking

import android.util.Log

/**
 * The app's event statistics: each event is an id with key/value pairs (or one object). There is no
 * statistics server here, so events go to the log under the tag "EventTracker".
 * Callers use many names for the same call; each one records the event.
 */
object EventTracker {
    private const val TAG = "EventTracker"

    /** Some callers reach the tracker through an instance. */
    @JvmStatic
    val instance: EventTracker get() = this

    @JvmStatic
    fun isEnabled(): Boolean = true

    @JvmStatic
    fun track(event: Any?, vararg params: Any?) = record(event, params)

    @JvmStatic fun trackEvent(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun trackWithParam(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun trackWithParams(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun trackEventWithParams(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun trackClick(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun trackShow(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun onEvent(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun onEventWithParam(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun onEventWithParams(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun onEventReport(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun logEvent(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun logEventParam(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun logEventWithParam(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun logEventWithParams(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun logAction(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun logActionType(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun logActionWithParams(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun action(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun event(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun put(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun send(event: Any?, vararg params: Any?) = record(event, params)
    @JvmStatic fun report(event: Any?, vararg params: Any?) = record(event, params)

    /** The end of a page visit. */
    @JvmStatic fun onPageEnd(page: Any?, vararg params: Any?) = record(page, params)

    private fun record(event: Any?, params: Array<out Any?>) {
        val text = buildString {
            append(event)
            params.forEach { p ->
                append(' ')
                append(if (p is Array<*>) p.contentDeepToString() else p.toString())
            }
        }
        Log.i(TAG, text)
    }
}
