/*
 * Checks runtime permissions with ContextCompat and requests missing ones through the activity's
 * result registry, under a fresh key each time. The result goes to the granted or denied listener,
 * either at once or when the system answers.
 */
package permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import listener.PermissionListener
import java.util.concurrent.atomic.AtomicInteger

/** Runtime permissions: checks, requests and the app's settings page. */
object PermissionChecker {
    /**
     * Gives each registration its own key, so overlapping requests keep separate callbacks.
     */
    private val requestKeys = AtomicInteger()

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun checkPermissions(context: Context, permissions: Array<String>): Boolean =
        permissions.all { hasPermission(context, it) }

    /**
     * Asks for the permissions; [granted] gets them all when every one was granted, else [denied]
     * gets the ones refused.
     */
    @JvmStatic
    fun requestPermissions(
        activity: ComponentActivity,
        granted: PermissionListener<List<String>>,
        denied: PermissionListener<List<String>>,
        vararg permissions: String,
    ) {
        // When every permission is already held, granted runs at once and no prompt appears; an
        // empty list counts as all held.
        if (checkPermissions(activity, arrayOf(*permissions))) {
            granted.onResult(permissions.toList())
            return
        }
        val key = "permission_request_" + requestKeys.incrementAndGet()
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        // Registering on the registry without a lifecycle owner leaves the unregister to the
        // callback itself.
        launcher = activity.activityResultRegistry.register(key, ActivityResultContracts.RequestMultiplePermissions()) { result ->
            launcher?.unregister()
            // A permission missing from the result counts as refused.
            val refused = permissions.filter { result[it] != true }
            if (refused.isEmpty()) granted.onResult(permissions.toList()) else denied.onResult(refused)
        }
        launcher.launch(arrayOf(*permissions))
    }

    /** Opens the app's page of the system settings, for a result under [requestCode]. */
    @JvmStatic
    fun openSettings(activity: Activity, requestCode: Int) {
        // The package URI names this app, so the page opened is its own.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        activity.startActivityForResult(intent, requestCode)
    }
}
