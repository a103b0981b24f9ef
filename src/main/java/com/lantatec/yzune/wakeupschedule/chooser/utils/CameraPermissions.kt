package com.lantatec.yzune.wakeupschedule.chooser.utils

import android.Manifest
import android.app.Activity
import androidx.activity.ComponentActivity
import listener.PermissionListener
import permission.PermissionChecker

/** The camera permission of the scanner: asked for each time; after a second refusal, the settings page. */
object CameraPermissions {
    /**
     * Request code of the settings page, for the activity result it returns.
     */
    private const val REQUEST_SETTINGS = 0x51
    /**
     * Kept in memory only, so a restart counts from 0 again; a grant resets it to 0.
     */
    private var refusals = 0

    @JvmStatic
    fun requestPermission(activity: ComponentActivity, callback: (Boolean) -> Unit) {
        // The first listener hears a grant, the second a refusal.
        PermissionChecker.requestPermissions(activity,
            PermissionListener { refusals = 0; callback(true) },
            PermissionListener { refusals++; callback(false) },
            Manifest.permission.CAMERA)
    }

    /** Whether the user refused more than once, so that only the settings page can grant it. */
    @JvmStatic
    fun shouldOpenSettings(): Boolean = refusals > 1

    @JvmStatic
    fun openAppSettings(activity: Activity) {
        PermissionChecker.openSettings(activity, REQUEST_SETTINGS)
    }
}
