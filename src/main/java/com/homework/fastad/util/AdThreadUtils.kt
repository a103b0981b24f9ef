/*
 * Runs background work on one shared thread, and answers two questions for adapters: whether an
 * activity may still be used, and which kind of network is active.
 */
package com.homework.fastad.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import debug.AppDebug
import java.util.concurrent.Executors

/** The framework's background thread, and the checks its adapters make before touching a page. */
object AdThreadUtils {
    /**
     * With one thread, blocks run one at a time in the order they were queued, so a slow block
     * delays all later ones.
     */
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "fastad-bg") }

    @JvmStatic
    fun runOnBackground(block: () -> Unit) {
        executor.execute { block() }
    }

    @JvmStatic
    fun isDestroyed(activity: Activity?): Boolean = isActivityDestroyed(activity)

    /**
     * A null activity counts as destroyed, as does one that is finishing.
     */
    @JvmStatic
    fun isActivityDestroyed(activity: Activity?): Boolean =
        activity == null || activity.isFinishing || activity.isDestroyed

    /** "WIFI", "MOBILE" or "NONE". */
    @JvmStatic
    fun getNetworkType(): String {
        val cm = AppDebug.getContext()?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        @Suppress("DEPRECATION")
        val info = cm?.activeNetworkInfo ?: return "NONE"
        @Suppress("DEPRECATION")
        return if (info.type == ConnectivityManager.TYPE_WIFI) "WIFI" else "MOBILE"
    }
}
