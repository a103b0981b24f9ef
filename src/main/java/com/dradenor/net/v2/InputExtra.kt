/*
 * Wraps a BaseInput, passing through its request settings and parsing the query part of a URL into
 * key/value pairs. Callers set query, directly or through setQueryFromUrl, and then read sign,
 * filteredParams or getQueryMap. The parsed map is built once, on first read, so a later change to
 * query is not reflected.
 */
package com.dradenor.net.v2

import android.text.TextUtils
import com.baidu.homework.common.net.NetTextUtils
import netinput.BaseInput
import netinput.ConfigHelper
import util.StringUtils as StringUtil

/**
 * 参数扩展类
 *
 */
open class InputExtra(
    val input: BaseInput
) {

    var query: String = ""

    /**
     * Built once on first access; LazyThreadSafetyMode.NONE takes no lock, so the first read
     * should happen on a single thread.
     */
    private val queryMap: Map<String, String> by lazy(LazyThreadSafetyMode.NONE) {
        parseQueryMap()
    }

    /**
     * Read once at construction, unlike the other properties, which read input on each access.
     */
    private val forceMethod = input.__forceMethod

    val configHelper: ConfigHelper
        get() = input.configHelper

    val targetClass: Class<*>
        get() = input.__aClass ?: EmptyInputClass::class.java

    val extHeaders: Map<*, *>?
        get() = input.getExtHeaders()

    val jsonBody: String
        get() = input.__jsonBody

    val method: Int
        get() = input.__method

    fun getQueryMap(): Map<String, String> {
        return queryMap
    }

    val isPostJson: Boolean
        get() = input.isPostJson()

    /**
     * @return sign 不为空，否则固定为unknown
     */
    val sign: String
        get() {
            // A missing key and an empty value both end up as "unknown".
            val sign = queryMap["sign"] ?: "unknown"
            return if (!TextUtils.isEmpty(sign)) sign else "unknown"
        }

    val isForceMethod: Boolean
        get() = forceMethod

    /**
     * 获取 kakorrhaphiophobia 参数
     *
     * @return 仅含该参数的 map，没有时为空
     */
    val filteredParams: Map<String, Any>
        get() {
            if (!getQueryMap().containsKey("kakorrhaphiophobia")) {
                return emptyMap()
            }

            // The key was checked above and the map holds only non-null strings, so this cannot
            // throw.
            val blockParamVal = getQueryMap()["kakorrhaphiophobia"]!!
            return mapOf(
                "kakorrhaphiophobia" to blockParamVal
            )
        }

    private fun parseQueryMap(): Map<String, String> {
        val queryMap = HashMap<String, String>()
        if (StringUtil.isEmpty(this.query)) {
            return queryMap
        } else {
            var url = this.query
            // Drops the fragment, e.g. "x=1&y=2#a=1z=2" becomes "x=1&y=2".
            val idx = url.indexOf("#", startIndex = 0)
            if (idx >= 0) {
                url = url.substring(0, idx)
            }
            return if (StringUtil.isEmpty(url)) {
                queryMap
            } else {
                // Trailing empty pieces are removed; empty pieces in the middle have no "=" and
                // are skipped below.
                val parts = url.split("&".toRegex()).dropLastWhile({ it2 ->
                    it2.isEmpty()
                }).toTypedArray()
                for (part in parts) {
                    // Requires a non-empty name before "=", so pieces like "=v" or "flag" are
                    // ignored.
                    if (part.indexOf("=", startIndex = 0) > 0) {
                        // No URL decoding. "a=" gives value "", "a=b=c" keeps only "b", and a
                        // repeated key keeps its last value.
                        val parts2 = part.split("=".toRegex()).dropLastWhile({ it3 ->
                            it3.isEmpty()
                        }).toTypedArray()
                        if (!(parts2.isEmpty() || NetTextUtils.isEmpty(parts2[0]))) {
                            queryMap.put(
                                parts2[0],
                                if (parts2.size >= 2) parts2[1] else ""
                            )
                        }
                    }
                }
                queryMap
            }
        }
    }

    /**
     * set URL query
     *
     * @param url URL，eg: http://host.example?x=1&y=2#a=1z=2
     */
    fun setQueryFromUrl(url: String) {
        // Only the first "?" counts; without one, query keeps its previous value.
        val index = url.indexOf("?")
        if (index == -1) {
            return
        }
        query = url.substring(index + 1)
    }

    companion object {
    }
}
