package com.lantatec.yzune.wakeupschedule.utils

import android.appwidget.AppWidgetManager
import android.content.Intent
import com.lantatec.yzune.wakeupschedule.BaseApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The app's home-screen widgets, told to redraw when the courses change. */
object AppWidgetUtils {
    /**
     * SupervisorJob keeps one failed child from cancelling the others; IO suits database work.
     */
    val myCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Sends an update to every placed widget of the app's widget providers. */
    fun updateAll() {
        val context = BaseApplication.getContext() ?: return
        val manager = AppWidgetManager.getInstance(context) ?: return
        // Lists only this app's providers (API 26 and up).
        manager.getInstalledProvidersForPackage(context.packageName, null).forEach { info ->
            val ids = manager.getAppWidgetIds(info.provider)
            // Providers with no placed widget are skipped.
            if (ids.isNotEmpty()) {
                // The explicit component means only that provider gets the update, with all of its
                // ids.
                context.sendBroadcast(
                    Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .setComponent(info.provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                )
            }
        }
    }
}
