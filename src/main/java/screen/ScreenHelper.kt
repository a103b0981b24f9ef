package screen

import android.app.Activity
import android.view.Window
import android.view.WindowManager

/** Full-screen pages: no title bar, no status bar. */
object ScreenHelper {
    fun setupWindow(activity: Activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
