package com.homework.fastad.util

/** Hands back a network's bidding token ("" when it has none). */
fun interface AdCallback {
    /**
     * The token is never null. An empty string means the network has none.
     */
    fun onToken(token: String)
}
