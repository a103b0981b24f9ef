/*
 * Tracks one outgoing launch from an activity and decides whether to call the caller's fallback
 * for it. observeLaunch stores a LaunchToken as the single pending launch, adds a window-focus
 * listener to the source activity, and posts a delayed no-transition check and a safety timeout on
 * the main-thread handler. Lifecycle callbacks and focus changes of the source activity mark the
 * launch paused or active and reschedule either the no-transition check or, once the activity has
 * been paused, a short focus-return check. finishLaunch clears the pending launch, its posted
 * runnables and its listener, and all of this state is changed only on the main thread.
 */
package com.alrato.api.util

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.TypedValue
import android.view.ViewTreeObserver
import com.homework.fastad.core.AlraToFeatures
import com.homework.fastad.util.Logger
import debug.AppDebug
import java.lang.ref.WeakReference

object ForceBackManager {

    /**
     * Delay counted from the launch start; scheduleNoTransitionCheck subtracts the time already
     * elapsed, so a later reschedule waits only for the rest.
     */
    private const val NO_TRANSITION_DELAY_MS = 800L
    private const val WINDOW_FOCUS_DELAY_MS = 100L
    /**
     * Two minutes after observeLaunch, a launch that is still pending is finished without running
     * the fallback.
     */
    private const val SAFETY_TIMEOUT_MS = 120_000L

    /**
     * Every delayed check is posted here, and the stored Runnable instances are what
     * removeCallbacks cancels.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var currentApplication: Application? = null
    /**
     * Each observeLaunch increments this, so posted runnables can compare tokens and drop
     * themselves once their launch has been replaced.
     */
    private var launchCounter = 0L
    /**
     * Holds at most one launch; a new observeLaunch finishes the previous one first.
     */
    private var pendingLaunch: LaunchToken? = null

    /**
     * TRANSLUCENT makes a return of focus end the launch without the fallback, while OPAQUE and
     * UNKNOWN are handled alike by checkWindowFocusReturn.
     */
    enum class TargetWindowMode {
        TRANSLUCENT,
        OPAQUE,
        UNKNOWN
    }

    /**
     * 启动强制返回观察。
     * @param launchIntent 要启动的 Intent，用于判断目标窗口类型（透明/不透明/未知）
     * @return token，可传给 [notifyLaunchException] 以标记本次启动结束；不在主线程调用或出错时为 null
     */
    fun observeLaunch(
        activity: Activity,
        launchIntent: Intent,
        fallback: (Activity) -> Boolean
    ): Long? {
        // The fields are not synchronized and the handler runs on the main looper, so calls from
        // other threads are refused.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (AppDebug.isDebugEnabled()) {
                Logger.warn("ForceBackManager observe must run on main thread")
            }
            return null
        }

        // Pre-increment, so the first token is 1.
        val token = ++launchCounter
        val targetWindowMode = resolveTargetWindowMode(activity, launchIntent)
        val launch = LaunchToken(
            token = token,
            sourceActivity = WeakReference(activity),
            fallback = fallback,
            startTime = SystemClock.uptimeMillis(),
            targetWindowMode = targetWindowMode
        )
        try {
            registerCallbacks(activity.application)

            // Only now does the old launch end, so an exception in registerCallbacks leaves it
            // pending.
            pendingLaunch?.let { finishLaunch(it, "replaced_by_new_click") }
            pendingLaunch = launch

            attachFocusListener(launch, activity)

            val safetyRunnable = Runnable {
                notifySafetyTimeout(token)
            }
            launch.safetyRunnable = safetyRunnable
            // startTime was just taken, so the first check is posted about the full 800 ms ahead.
            scheduleNoTransitionCheck(launch)
            mainHandler.postDelayed(safetyRunnable, SAFETY_TIMEOUT_MS)

            if (AppDebug.isDebugEnabled()) {
                Logger.info(
                    "ForceBackManager start token:$token noTransitionMs:$NO_TRANSITION_DELAY_MS " +
                        "safetyMs:$SAFETY_TIMEOUT_MS targetWindowMode:$targetWindowMode"
                )
            }
            return token
        } catch (exception: Exception) {
            exception.printStackTrace()
            // If the exception came before this launch became pending, the earlier pending launch
            // stays untouched.
            if (pendingLaunch === launch) {
                finishLaunch(launch, "observe_exception")
            }
        }
        return null
    }

    /**
     * Matches by reference, so lifecycle events of any other activity are ignored.
     */
    private fun getLaunchForActivity(activity: Activity): LaunchToken? {
        val launch = pendingLaunch ?: return null
        return if (launch.sourceActivity.get() === activity) launch else null
    }

    private fun scheduleNoTransitionCheck(launch: LaunchToken) {
        // After a pause only the focus-return check applies, so paused or replaced launches are
        // skipped.
        if (pendingLaunch !== launch || launch.paused) return
        val elapsed = SystemClock.uptimeMillis() - launch.startTime
        // Focus regained 300 ms after start gives 800 - 300 = 500 ms; at 1000 ms it gives -200,
        // which is coerced to 0 below, so the check runs on the next loop.
        val delayMs = NO_TRANSITION_DELAY_MS.coerceAtLeast(0L) - elapsed.coerceAtLeast(0L)
        // Either kind of check replaces any queued one, so at most one is waiting per launch.
        launch.pendingRunnable?.let { mainHandler.removeCallbacks(it) }
        val runnable = Runnable {
            checkNoExternalTransition(launch.token)
        }
        launch.pendingRunnable = runnable
        mainHandler.postDelayed(runnable, delayMs.coerceAtLeast(0L))
    }

    private fun scheduleWindowFocusCheck(launch: LaunchToken, trigger: String) {
        // Only for a launch that has been paused; the check runs 100 ms after focus or resume
        // returns.
        if (pendingLaunch !== launch || !launch.paused) return
        launch.pendingRunnable?.let { mainHandler.removeCallbacks(it) }
        val runnable = Runnable {
            checkWindowFocusReturn(launch.token, trigger)
        }
        launch.pendingRunnable = runnable
        mainHandler.postDelayed(runnable, WINDOW_FOCUS_DELAY_MS)
    }

    /**
     * Can be called from any thread; the work is moved to the main thread and ignored if the token
     * no longer matches the pending launch.
     */
    fun notifyLaunchException(token: Long) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onLaunchException(token)
            return
        }
        mainHandler.post {
            onLaunchException(token)
        }
    }

    private fun notifySafetyTimeout(token: Long) {
        onSafetyTimeout(token)
    }

    // 回调始终在主线程
    private fun onLaunchException(token: Long) {
        pendingLaunch?.takeIf { it.token == token }?.let {
            finishLaunch(it, "launch_exception")
        }
    }

    // 从前台切后台：标记暂停，取消待执行任务。切回前台由 onActivityResumed 兜底触发
    private fun onActivityPaused(activity: Activity) {
        // Pausing cancels the queued check but keeps the safety timeout, so a launch that never
        // comes back still ends.
        val launch = getLaunchForActivity(activity) ?: return
        launch.paused = true
        launch.active = false
        launch.pendingRunnable?.let { mainHandler.removeCallbacks(it) }
        launch.pendingRunnable = null
    }

    private fun onSafetyTimeout(token: Long) {
        pendingLaunch?.takeIf { it.token == token }?.let {
            finishLaunch(it, "safety_timeout")
        }
    }

    private fun onWindowFocusChanged(launch: LaunchToken, hasFocus: Boolean) {
        if (pendingLaunch !== launch) return

        // Losing focus changes nothing; only regaining it reschedules.
        if (hasFocus) {
            if (launch.paused) scheduleWindowFocusCheck(launch, "window_focus_returned") else scheduleNoTransitionCheck(launch)
            return
        }
    }

    private fun checkNoExternalTransition(token: Long) {
        val launch = pendingLaunch?.takeIf { it.token == token } ?: return
        val activity = launch.sourceActivity.get()
        if (activity == null) {
            finishLaunch(launch, "source_activity_missing")
            return
        }

        // Returning while the feature switch is off leaves the launch pending until a later event
        // or the safety timeout ends it.
        if (launch.paused) return
        if (!AlraToFeatures.forceBack.isEnabled()) return
        if (!launch.active) return
        if (!activity.hasWindowFocus()) return

        runFallback(launch, "no_external_transition")
    }

    // Application生命周期回调
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        // resume = 回到前台，重新安排检查
        override fun onActivityResumed(activity: Activity) {
            // paused is never reset here, so a resume after a pause always goes to the
            // focus-return check.
            val launch = getLaunchForActivity(activity) ?: return
            launch.active = true
            if (launch.paused) {
                scheduleWindowFocusCheck(launch, "resume_after_external_transition")
            } else {
                scheduleNoTransitionCheck(launch)
            }
        }

        override fun onActivityPaused(activity: Activity) = this@ForceBackManager.onActivityPaused(activity)

        override fun onActivityStopped(activity: Activity) {
            val launch = getLaunchForActivity(activity) ?: return
            // Posted so the check runs after the current lifecycle dispatch; the launch is
            // captured now and compared again when it runs.
            mainHandler.post {
                checkMovedToBackground(launch)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            val launch = getLaunchForActivity(activity) ?: return
            finishLaunch(launch, "source_activity_destroyed")
        }

        private fun checkMovedToBackground(launch: LaunchToken) {
            if (pendingLaunch !== launch) return
            // With the switch on, going to the background does not end the launch, so a later
            // return can still run the fallback.
            if (AlraToFeatures.forceBack.isEnabled()) return
            finishLaunch(launch, "app_moved_to_background")
        }
    }

    /**
     * The listener is kept on the token so finishLaunch can remove exactly this instance.
     */
    private fun attachFocusListener(launch: LaunchToken, activity: Activity) {
        val listener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
            onWindowFocusChanged(launch, hasFocus)
        }
        launch.focusListener = listener
        activity.window.decorView.viewTreeObserver.addOnWindowFocusChangeListener(listener)
    }

    /**
     * Resolves which activity would handle the intent, builds a new Theme from that app's
     * resources and reads its translucent and floating flags; a failed resolve, no themes or any
     * exception gives UNKNOWN.
     */
    private fun resolveTargetWindowMode(activity: Activity, targetIntent: Intent): TargetWindowMode {
        val pm = activity.packageManager
        val resolveInfo = try {
            pm.resolveActivity(targetIntent, PackageManager.MATCH_DEFAULT_ONLY)
        } catch (_: Exception) {
            null
        } ?: return TargetWindowMode.UNKNOWN

        val activityInfo: ActivityInfo = resolveInfo.activityInfo ?: return TargetWindowMode.UNKNOWN
        val applicationTheme = activityInfo.applicationInfo.theme
        val activityTheme = activityInfo.themeResource
        if (applicationTheme == 0 && activityTheme == 0) return TargetWindowMode.UNKNOWN

        return try {
            val targetResources = pm.getResourcesForApplication(activityInfo.applicationInfo)
            val targetTheme = targetResources.newTheme()
            // The activity theme is applied second with force set, so its values override those of
            // the application theme.
            if (applicationTheme != 0) targetTheme.applyStyle(applicationTheme, true)
            if (activityTheme != 0) targetTheme.applyStyle(activityTheme, true)

            if (targetTheme.hasThemeFlag(android.R.attr.windowIsTranslucent) ||
                targetTheme.hasThemeFlag(android.R.attr.windowIsFloating)
            ) {
                TargetWindowMode.TRANSLUCENT
            } else {
                TargetWindowMode.OPAQUE
            }
        } catch (_: Exception) {
            TargetWindowMode.UNKNOWN
        }
    }

    /**
     * True only when the attribute resolves to a boolean with nonzero data; a missing or
     * non-boolean value gives false.
     */
    private fun Resources.Theme.hasThemeFlag(attrRes: Int): Boolean {
        val value = TypedValue()
        return resolveAttribute(attrRes, value, true) &&
            value.type == TypedValue.TYPE_INT_BOOLEAN &&
            value.data != 0
    }

    private fun checkWindowFocusReturn(token: Long, trigger: String) {
        val launch = pendingLaunch?.takeIf { it.token == token } ?: return
        val activity = launch.sourceActivity.get()
        if (activity == null) {
            finishLaunch(launch, "source_activity_missing")
            return
        }

        // Like the no-transition check, a failed condition returns without finishing, leaving the
        // launch for a later event.
        if (!AlraToFeatures.forceBack.isEnabled()) return
        if (!launch.active) return
        if (!activity.hasWindowFocus()) return

        // A translucent or floating target returning focus ends the launch quietly; OPAQUE and
        // UNKNOWN go on to the fallback.
        if (launch.targetWindowMode == TargetWindowMode.TRANSLUCENT) {
            finishLaunch(launch, "translucent_target_returned")
            return
        }

        runFallback(launch, trigger)
    }

    private fun runFallback(launch: LaunchToken, trigger: String) {
        // Conditions are checked again because the launch could have changed state after the check
        // was posted.
        if (pendingLaunch !== launch) return

        val activity = launch.sourceActivity.get()
        if (activity == null) {
            finishLaunch(launch, "source_activity_missing")
            return
        }

        // A finishing or destroyed source returns without finishing; onActivityDestroyed ends the
        // launch later.
        if (activity.isFinishing || activity.isDestroyed) return
        if (!AlraToFeatures.forceBack.isEnabled()) return
        if (!launch.active) return
        if (!activity.hasWindowFocus()) return

        // The launch is cleared before the fallback runs, so a new observeLaunch or lifecycle
        // event from inside the fallback does not see this launch; a throwing fallback counts as
        // false and is only logged.
        finishLaunch(launch, trigger)
        val fallbackResult = try {
            launch.fallback(activity)
        } catch (exception: Exception) {
            exception.printStackTrace()
            false
        }
        if (AppDebug.isDebugEnabled()) {
            Logger.info("ForceBackManager fallback reason:$trigger success:$fallbackResult")
        }
    }

    private fun finishLaunch(launch: LaunchToken, reason: String) {
        // The identity guard makes repeat calls for the same or a replaced launch do nothing.
        if (pendingLaunch !== launch) return

        pendingLaunch = null

        launch.pendingRunnable?.let { mainHandler.removeCallbacks(it) }
        launch.safetyRunnable?.let { mainHandler.removeCallbacks(it) }
        launch.pendingRunnable = null
        launch.safetyRunnable = null

        val activity = launch.sourceActivity.get()
        val focusListener = launch.focusListener
        if (activity != null && focusListener != null) {
            try {
                val observer = activity.window.decorView.viewTreeObserver
                // A dead observer is skipped, and any other failure while removing the listener is
                // only printed.
                if (observer.isAlive) {
                    observer.removeOnWindowFocusChangeListener(focusListener)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        launch.focusListener = null

        if (AppDebug.isDebugEnabled()) {
            Logger.info("ForceBackManager finish token:${launch.token} reason:$reason")
        }
    }

    private fun registerCallbacks(application: Application) {
        // Callbacks are registered once per Application; a different Application moves them off
        // the previous one.
        if (currentApplication === application) return
        currentApplication?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        currentApplication = application
    }

    /**
     * Mutable per-launch state, changed only on the main thread by the manager.
     */
    class LaunchToken(
        val token: Long,
        val sourceActivity: WeakReference<Activity>,
        val fallback: (Activity) -> Boolean,
        val startTime: Long,
        val targetWindowMode: TargetWindowMode
    ) {
        /**
         * False between a pause and the next resume; both checks require it.
         */
        var active = true
        /**
         * Set on the first pause and never cleared, which picks the focus-return path from then
         * on.
         */
        var paused = false
        /**
         * The single queued check, either no-transition or focus-return, cancelled on reschedule,
         * pause and finish.
         */
        var pendingRunnable: Runnable? = null
        var safetyRunnable: Runnable? = null
        var focusListener: ViewTreeObserver.OnWindowFocusChangeListener? = null
    }
}
