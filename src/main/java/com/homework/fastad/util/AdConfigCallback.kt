package com.homework.fastad.util

/** Called once an ad position's config is there, or the wait for it is over. */
fun interface AdConfigCallback {
    /**
     * This takes no argument, so it does not say whether the config came or the wait ran out.
     */
    fun onReady()
}
