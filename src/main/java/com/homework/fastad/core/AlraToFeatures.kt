/*
 * Tracks whether the app is in the foreground and which activity resumed most recently, using
 * activity lifecycle callbacks. The state lives in companion fields shared by every instance. A
 * count of started activities lets foreground turn false only when the last one stops, and not
 * during a configuration change. It also exposes forceBack, a switch read from the strategy config
 * each time it is checked.
 */
package com.homework.fastad.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.homework.fastad.strategy.AlraToStrategyConfig
import java.lang.ref.WeakReference

class AlraToFeatures constructor(): Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(ac: Activity, savedInstanceState: Bundle?) {
        // not use
    }


    override fun onActivityResumed(ac: Activity) {
        isForeground = true
        currentActivity = WeakReference(ac)
    }

    override fun onActivityPaused(ac: Activity) {
        // not use
    }

    override fun onActivityStarted(ac: Activity) {
        startCount++
        isForeground = true
    }

    override fun onActivityStopped(ac: Activity) {
        // The floor at 0 stops a stop event with no counted start from driving the count negative.
        startCount = (startCount - 1).coerceAtLeast(0)
        // A configuration change is skipped, because the activity is being recreated and will
        // start again.
        if(startCount == 0 && !ac.isChangingConfigurations){
            isForeground = false
        }
    }

    override fun onActivitySaveInstanceState(ac: Activity, outState: Bundle) {
        // not use
    }

    override fun onActivityDestroyed(ac: Activity) {
        // not use
    }


    companion object {

        /**
         * Held weakly so the activity can still be collected. It is replaced only on the next
         * resume and is not cleared when that activity is destroyed.
         */
        private var currentActivity: WeakReference<Activity>? = null

        val currentActivityRef: WeakReference<Activity>?
            get() = currentActivity

        @Volatile
        private var isForeground = false

        val isForegroundState: Boolean
            get() = isForeground

        private var startCount = 0

        /** The strategy's landing-page switch `landingPageConfig.forceBack` (1 = on), read at each call. */
        @JvmField
        val forceBack = Switch { AlraToStrategyConfig.obtainInstance().getLandingPageConfig()?.forceBack == 1 }

    }

    /**
     * A fun interface, so forceBack can be a lambda that is evaluated on every isEnabled call
     * rather than once.
     */
    fun interface Switch {
        fun isEnabled(): Boolean
    }

}
