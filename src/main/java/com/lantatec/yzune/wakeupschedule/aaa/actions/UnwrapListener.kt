/*
 * Decorates a success listener so that a successful response with an encrypted payload reaches it
 * decrypted. onResponse reads the error number and the nested data.data string, and forwards the
 * raw response unchanged whenever either is missing, non-zero or malformed. Otherwise it decrypts
 * asynchronously, and deliverWrappedData sends on the rebuilt JSON.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import com.baidu.homework.common.net.Net
import com.lantatec.yzune.wakeupschedule.chooser.utils.RC4HelperNew
import org.json.JSONException
import org.json.JSONObject

class UnwrapListener(private val listener: Net.SuccessListener<String>) : Net.SuccessListener<String>() {

    companion object {
        /**
         * The decrypted string must parse as a JSON object: it replaces the whole "data" field, so
         * sibling keys inside the old data object are dropped. If it fails to parse, the untouched
         * response is delivered instead.
         */
        private fun deliverWrappedData(rootObject: JSONObject, listener: Net.SuccessListener<String>, response: String, dataStr: String) {
            try {
                rootObject.put("data", JSONObject(dataStr))
                listener.onResponse(rootObject.toString())
            } catch (e: JSONException) {
                listener.onResponse(response)
            }
        }
    }

    override fun onResponse(response: String?) {
        if (response == null) {
            listener.onResponse(null)
            return
        }

        try {
            val rootObject = JSONObject(response)
            val errNo = rootObject.optInt("errNo", -1)
            // Either spelling of the key is accepted. For {"errno":0}, optInt gives -1, so getInt
            // reads 0. If neither key exists, getInt throws and the catch forwards the raw
            // response.
            val errno = if (errNo == -1) rootObject.getInt("errno") else errNo
            if (errno != 0) {
                listener.onResponse(response)
                return
            }

            // The payload sits encrypted in data.data; decrypt it and put it back as JSON
            val dataObject = rootObject.optJSONObject("data")
            val originalDataStr = dataObject?.optString("data")
            // Null here only when there is no data object at all.
            if (originalDataStr == null) {
                listener.onResponse(response)
                return
            }

            RC4HelperNew.decryptAsync(originalDataStr) { dataStr ->
                deliverWrappedData(rootObject, listener, response, dataStr)
            }
        } catch (e: JSONException) {
            listener.onResponse(response)
        }

    }
}
