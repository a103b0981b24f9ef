package com.lantatec.yzune.wakeupschedule.chooser.utils

import android.app.Activity
import android.os.Build
import androidx.activity.ComponentActivity
import kotlinx.coroutines.suspendCancellableCoroutine
import listener.PermissionListener
import permission.PermissionChecker
import kotlin.coroutines.resume

/** Gets whether the storage permissions were granted. */
fun interface PermissionCallback {
    fun onPermissionStatus(isGranted: Boolean)
}

/**
 * Asks for the storage permissions that saving and picking files need; an activity that can't ask
 * (none, or not a ComponentActivity) counts as refused.
 */
class PermissionRequester @JvmOverloads constructor(
    private val activity: Activity?,
    private val showTip: Boolean = true,
) {
    fun request(callback: PermissionCallback) {
        // Only a ComponentActivity can be passed to the checker.
        val host = activity as? ComponentActivity
        // A finishing or destroyed host can't show the request, so the callback hears a refusal at
        // once, on this call.
        if (host == null || host.isFinishing || host.isDestroyed) {
            callback.onPermissionStatus(false)
            return
        }
        // The first listener hears a grant, the second a refusal; either way the callback gets a
        // single answer per request.
        PermissionChecker.requestPermissions(
            host,
            PermissionListener { callback.onPermissionStatus(true) },
            PermissionListener { callback.onPermissionStatus(false) },
            *storagePermissions()
        )
    }

    companion object {
        fun storagePermissions(): Array<String> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO)
            } else {
                arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

        /** Asks for the storage permissions and waits for the answer. */
        suspend fun requestStorage(activity: Activity): Boolean = suspendCancellableCoroutine { continuation ->
            PermissionRequester(activity).request { granted -> if (continuation.isActive) continuation.resume(granted) }
        }
    }
}
