package com.homework.fastad

import debug.AppDebug

/** The ad library's run mode. */
object FastAdSDK {
    /** A developer's run (the app is debuggable). */
    @JvmStatic
    fun isDev(): Boolean = AppDebug.isDebug()
}
