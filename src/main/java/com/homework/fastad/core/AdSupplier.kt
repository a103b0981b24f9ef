package com.homework.fastad.core

import android.app.Activity

/** What loads and shows one ad: an adapter of one code position. */
interface AdSupplier {
    /**
     * Loads for the given ad position; show may be handed a null activity.
     */
    fun loadAd(adPosId: String)
    fun show(activity: Activity?)
    fun destroy()
}
