package com.homework.fastad.util

/** How starting a network's SDK went. */
interface AdLoadListener {
    fun success()
    /**
     * Kotlin implementers get the message as non-null, so Java callers pass "" rather than null.
     */
    fun fail(code: Int, message: String)
}
