/*
 * A singleton that forwards hybrid state changes and events to registered Observer2 instances on
 * the main thread. Both post methods return at once when there are no observers. Otherwise they
 * queue one main-looper task that calls every observer, so delivery is asynchronous even when the
 * caller is already on the main thread.
 */
package com.syronix.hybrid.stat

import android.os.Handler
import android.os.Looper
import observer.ObserverSet

class HybridStateObserverManager private constructor() {

    private object InstanceHolder {
        val instance = HybridStateObserverManager()
    }

    private val observers by lazy { ObserverSet<Observer2>() }
    private val mHandler by lazy { Handler(Looper.getMainLooper()) }

    interface Observer2 {
        fun onStateChanged(type: String, params: List<*>)
        fun onEvent(event: HybridEvent)
    }

    companion object {
        @JvmStatic
        fun getInstance() = InstanceHolder.instance
    }

    fun postState(state: StatState) {
        if (observers.isEmpty()) {
            return
        }
        // State names get an "Ext_" prefix, so state "X" reaches observers as type "Ext_X", with
        // state.map as params.
        mHandler.post {
            observers.forEach {
                it.onStateChanged("Ext_" + state.name, state.map)
            }
        }
    }

    /**
     * @param obs 监听hybrid内部状态
     */
    fun addObserver(obs: Observer2) {
        observers.addObserver(obs)
    }

    /**
     * @param event 分发事件
     */
    fun postEvent(event: HybridEvent) {
        if (observers.isEmpty()) {
            return
        }
        mHandler.post {
            observers.forEach {
                it.onEvent(event)
            }
        }
    }
}
