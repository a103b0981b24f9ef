package openapp

import android.app.Activity
import toast.ToastUtils

/** Goes on to the other app when it is installed, else tells the user it is not. */
object AppOpener {
    @JvmStatic
    fun open(activity: Activity, config: OpenAppConfig, installed: Boolean, onOpen: () -> Unit, onNotInstalled: () -> Unit) {
        if (installed) {
            onOpen()
        } else {
            // A toast tells the user the app is not installed before onNotInstalled runs.
            ToastUtils.showToast(activity, "未安装该应用")
            onNotInstalled()
        }
    }
}
