/*
 * Holds an action name, an optional callback function name and the JSON data.
 */
package com.syronix.hybrid.util

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
data class ActionParseResult(
    val action: String,
    val callbackFun: String?,
    val data: JSONObject,
)
