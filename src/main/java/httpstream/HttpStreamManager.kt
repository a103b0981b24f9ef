/*
 * Each stream is read on its own thread, and every JSON part goes through deliver, which posts it
 * to the main thread and drops it once the connection is closed. open registers the connection
 * before its thread starts, so closeConnection can find it at once.
 */
package httpstream

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.lantatec.yzune.wakeupschedule.net.stream.ResultBean
import com.lantatec.yzune.wakeupschedule.net.stream.StreamInput
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * The open stream connections by id. Each is read on its own thread; every server-sent event
 * ("data: ..." line) goes to the listener on the main thread as {connectionId, data, finish:false},
 * the end as {connectionId, finish:true} (with errNo/errMsg when it failed). A closed connection
 * hands on nothing more.
 */
object HttpStreamManager {
    private class Connection {
        /**
         * These are volatile because closeConnection writes them on the caller's thread while the
         * stream thread reads them.
         */
        @Volatile
        var closed = false

        @Volatile
        var http: HttpURLConnection? = null
    }

    private val connections = ConcurrentHashMap<String, Connection>()
    private val main = Handler(Looper.getMainLooper())

    fun open(input: StreamInput, listener: StreamListener): String {
        val uuid = UUID.randomUUID().toString()
        val connection = Connection()
        connections[uuid] = connection
        thread(name = "http-stream-$uuid") {
            var result = ResultBean(0, "")
            try {
                val http = URL(input.toString()).openConnection() as HttpURLConnection
                connection.http = http
                // __method 1 picks POST, and any other value sends GET.
                http.requestMethod = if (input.__method == 1) "POST" else "GET"
                input.headers.forEach { (key, value) -> http.setRequestProperty(key, value) }
                http.setRequestProperty("Accept", "text/event-stream")
                // A non-OK status reads no body; its code and message become the end result.
                if (http.responseCode != HttpURLConnection.HTTP_OK) {
                    result = ResultBean(http.responseCode, http.responseMessage)
                } else {
                    http.inputStream.bufferedReader(Charsets.UTF_8).useLines { lines ->
                        for (line in lines) {
                            if (connection.closed) break
                            // Only data lines count: "data: {"a":1}" becomes the part data
                            // {"a":1}, and blank lines and other fields are skipped.
                            if (!line.startsWith("data:")) continue
                            val part = JSONObject().put("connectionId", uuid).put("data", line.removePrefix("data:").trim())
                                .put("finish", false)
                            deliver(uuid, connection, listener, part)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure ends with code -1 and the exception's message, or its class name
                // when there is no message.
                result = ResultBean(-1, e.message ?: e.javaClass.simpleName)
            }
            val end = JSONObject(Gson().toJson(result)).put("connectionId", uuid).put("finish", true)
            deliver(uuid, connection, listener, end)
            // Removal is posted after the end part, so on the main thread the end is delivered
            // before the id leaves the map.
            main.post { connections.remove(uuid) }
        }
        return uuid
    }

    /** Closes the connection with this id; its listener gets nothing more. */
    fun closeConnection(cid: String) {
        val connection = connections.remove(cid) ?: return
        connection.closed = true
        // Disconnect runs on a fresh thread to keep socket work off the caller; the reading loop
        // also stops at its next line.
        thread { connection.http?.disconnect() }
    }

    private fun deliver(uuid: String, connection: Connection, listener: StreamListener, part: JSONObject) {
        val json = part.toString()
        // Closed is checked when the post runs, so parts already queued before closeConnection are
        // dropped too.
        main.post { if (!connection.closed) listener.onStream(json, uuid) }
    }
}
