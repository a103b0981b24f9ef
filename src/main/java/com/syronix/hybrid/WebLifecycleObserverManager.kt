/*
 * Keeps one shared manager, reached through getInstance, whose observer set is checked when a
 * HybridWebView is created; creation is always reported to WebLifecycleHelper first.
 */
package com.syronix.hybrid

import com.airbnb.lottie.OooOOO0_2
import com.baidu.homework.common.ui.widget.HybridWebView
import com.syronix.common.web.WebSettings
import lifecycle.WebLifecycleHelper
import observer.ObserverSet

class WebLifecycleObserverManager {
    /**
     * Built on first access, so even a call with no registered observers creates the set.
     */
    val observers by lazy { ObserverSet<WebLifecycleObserver>() }

    companion object {
        @JvmStatic
        fun getInstance(): WebLifecycleObserverManager {
            return SingletonHolder.instance
        }
    }

    object SingletonHolder {
        val instance = WebLifecycleObserverManager()
    }

    fun onWebViewCreated(webView: HybridWebView, setting: WebSettings) {
        WebLifecycleHelper.dispatchCreate()
        // An empty set ends the call right after dispatchCreate.
        if (observers.isEmpty()) {
            return
        }
        for (observer in observers) {
            // Dispatching to any registered observer ends in a NullPointerException.
            OooOOO0_2.OooO00o(observer)
            throw NullPointerException()
        }
    }
}
