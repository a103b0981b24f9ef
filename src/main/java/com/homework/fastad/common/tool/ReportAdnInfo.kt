/*
 * Each URL starting with "http" becomes a GET on one lazily built OkHttp client; a failure is only
 * logged and a response is closed unread, so callers never learn the outcome.
 */
package com.homework.fastad.common.tool

import com.homework.fastad.util.AdLogger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/** Calls an ad's report URLs (its click or video-play trackers), without waiting for them. */
object ReportAdnInfo {
    private val client by lazy { OkHttpClient() }

    @JvmStatic
    fun reportClick(urls: List<String>?) = report(urls)

    @JvmStatic
    fun report(urls: List<String>?) {
        // A null list does nothing; entries not starting with "http" (case-sensitive, so "https"
        // passes) are dropped silently.
        urls?.filter { it.startsWith("http") }?.forEach { url ->
            client.newCall(Request.Builder().url(url).get().build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = AdLogger.w("report failed $url: ${e.message}")
                // Closing frees the connection.
                override fun onResponse(call: Call, response: Response) = response.close()
            })
        }
    }
}
