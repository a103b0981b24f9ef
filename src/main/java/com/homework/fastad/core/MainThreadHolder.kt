/*
 * Hands out one shared Handler on the main looper, built on first use.
 */
package com.homework.fastad.core

import android.os.Handler
import android.os.Looper

object MainThreadHolder {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun getHandler(): Handler = mainHandler
}
