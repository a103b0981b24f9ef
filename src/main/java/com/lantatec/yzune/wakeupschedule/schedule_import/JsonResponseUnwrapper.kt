/*
 * Rewrites a successful JSON response so its data field holds the decoded inner payload, then
 * passes it on. A null, failed or unparsable response is forwarded as received.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import

import com.baidu.homework.common.net.Net
import com.lantatec.yzune.wakeupschedule.chooser.utils.DataCodec
import org.json.JSONException
import org.json.JSONObject

/**
 * Decodes the nested data field of JSON responses before forwarding to the wrapped callback.
 */
class JsonResponseUnwrapper(
    private val wrapped: Net.SuccessListener<String>
) : Net.SuccessListener<String>() {

    override fun onResponse(response: String?) {
        if (response == null) {
            wrapped.onResponse(null)
            return
        }
        try {
            val dataObject = JSONObject(response)
            // Falls back to "errno" when "errNo" is absent or equals -1; if neither key exists,
            // getInt throws and the raw response is forwarded.
            val errNo = dataObject.optInt("errNo", -1).let { if (it == -1) dataObject.getInt("errno") else it }
            if (errNo == 0) {
                val data = dataObject.optJSONObject("data")?.optString("data")
                val decodeData = DataCodec.instance.decode(data)
                // Example: {"errNo":0,"data":{"data":"X"}} leaves with data set to X decoded and
                // parsed as an object; decoded text that is not a JSON object throws into the
                // catch.
                dataObject.put("data", JSONObject(decodeData))
                wrapped.onResponse(dataObject.toString())
            } else {
                wrapped.onResponse(response)
            }
        } catch (e: JSONException) {
            wrapped.onResponse(response)
        }
    }
}
