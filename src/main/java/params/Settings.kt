package params

import android.os.Build
import debug.AppDebug

/** The parameters every request of the ad server carries: the app and its platform. */
object Settings {
    /**
     * A new map is built on every call, so the package name is read each time.
     */
    fun getCommonParams(): Map<String, Any> = mapOf(
        "os" to "android",
        "appId" to AppDebug.getContext().packageName,
        "sdkInt" to Build.VERSION.SDK_INT
    )
}
