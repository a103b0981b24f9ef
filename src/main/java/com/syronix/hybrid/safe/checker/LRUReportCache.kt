/*
 * Reports each clean URL once while it stays cached: reportUrl splits the URL into its clean part
 * and query, passes both to the replaceable reportHandler (by default uploadReport's stat event),
 * then records the clean URL so that repeats return early.
 */
package com.syronix.hybrid.safe.checker

import com.syronix.hybrid.stat.StatState

object LRUReportCache {
    private const val MAX_SIZE = 100
    private const val REMOVE_COUNT = 10
    private val lastReportTimes = LinkedHashMap<String, Long>(MAX_SIZE, 0.75f, true)
    
    var reportHandler: (String, String) -> Unit = { cleanUrl, query ->
        uploadReport(cleanUrl, query)
    }

    fun reportUrl(url: String) {
        val cleanUrl = StatState.getCleanUrl(url) ?: return

        if (lastReportTimes.containsKey(cleanUrl)) return

        // For url "a/b?x=1" and clean URL "a/b", replace leaves "?x=1" and removePrefix gives
        // "x=1".
        val query = url.replace(cleanUrl, "").removePrefix("?")
        reportHandler(cleanUrl, query)

        lastReportTimes[cleanUrl] = System.currentTimeMillis()

        // drop the oldest entries once the cache grows past its limit
        if (lastReportTimes.size > MAX_SIZE) {
            // Keys are put only once, so despite the access-ordered map the first ten iterated are
            // the oldest added; at 101 entries this leaves 91.
            val iterator = lastReportTimes.iterator()
            var count = 0
            while (iterator.hasNext() && count < REMOVE_COUNT) {
                iterator.next()
                iterator.remove()
                count++
            }
        }
    }

    fun uploadReport(cleanUrl: String, query: String) {
        StatState.create("QA_H5_UPLOAD")
            .put("url", cleanUrl)
            .put("params", query)
            .put("os", "Android")
            .send()
    }
}
