/*
 * Hands one result of type T back; a Kotlin lambda can stand in for it.
 */
package com.homework.fastad.util

fun interface ResultCallback<T> {
    fun onResult(result: T)
}
