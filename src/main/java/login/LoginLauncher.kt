package login

import android.app.Activity
import com.lantatec.yzune.wakeupschedule.aaa.activity.login.LoginActivity

/** Opens the phone login for a result (13 when the user logged in, 14 when skipped). */
object LoginLauncher {
    /**
     * The result arrives in the activity's onActivityResult under requestCode.
     */
    @JvmStatic
    fun startForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(LoginActivity.createCommonIntent(activity, 0), requestCode)
    }
}
