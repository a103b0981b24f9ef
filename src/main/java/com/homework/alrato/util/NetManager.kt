package com.homework.alrato.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import network.NetworkUtils
import debug.AppDebug

/**
 * 网络状态管理器（动态注册）
 *
 * 动态注册网络变化监听器。
 * 可通过 [isAvailable] / [networkType] 查询当前网络状态。
 */
class NetManager {

    private var receiver: NetChangeReceiver? = null
    private var listener: NetStateListener? = null

    interface NetStateListener {
        /**
         * 网络状态变化回调
         *
         * @param netType 网络类型，可选值：
         * - 1 （WIFI）
         * - 2 （非 WIFI 网络）
         * - -1（无网络）
         */
        fun onNetStateChanged(netType: Int)
    }

    @Synchronized
    fun register(context: Context, listener: NetStateListener): Boolean {
        // The listener is replaced even when a receiver already exists, so a second call swaps the
        // callback without registering a second receiver.
        this.listener = listener
        if (receiver != null) return true

        // Registering on the application context lets the receiver outlive the caller's Activity,
        // and unregister uses the same context.
        val appContext = context.applicationContext
        val rec = NetChangeReceiver()
        receiver = rec
        return try {
            appContext.registerReceiver(rec, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            true
        } catch (t: Throwable) {
            // On failure both fields are reset, so a later register call tries again from scratch.
            receiver = null
            this.listener = null
            if (AppDebug.Settings.isDebugEnabled()) {
                Logger.error("NetManager register receiver failed: ${t.message}")
            }
            false
        }
    }

    @Synchronized
    fun unregister(context: Context) {
        val rec = receiver
        if (rec != null) {
            try {
                context.applicationContext.unregisterReceiver(rec)
            } catch (t: Throwable) {
                if (AppDebug.Settings.isDebugEnabled()) {
                    Logger.warn("NetManager unregister receiver failed: ${t.message}")
                }
            }
        }
        // Both fields are cleared even if unregistering throws, so the next register always
        // creates a fresh receiver.
        receiver = null
        listener = null
    }

    inner class NetChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // With no listener the broadcast is ignored and networkType keeps its old value.
            val l = listener ?: return
            val type = if (!isAvailable()) {
                -1
            } else {
                if (NetworkUtils.isWifi()) 1 else 2
            }
            // The result is 1 for WIFI, 2 for another network and -1 for no network.
            networkType = type
            l.onNetStateChanged(networkType)
        }
    }

    companion object {
        /**
         * This stays 0 until the first broadcast reaches a listener, so 0 means "unknown" and not
         * "no network".
         */
        @Volatile
        var networkType: Int = 0

        fun isAvailable(): Boolean {
            return try {
                NetworkUtils.isNetworkAvailable()
            } catch (_: Throwable) {
                // Any failure while querying is reported as no network.
                false
            }
        }
    }
}
