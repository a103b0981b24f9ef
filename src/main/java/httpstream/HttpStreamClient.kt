package httpstream

import com.lantatec.yzune.wakeupschedule.aaa.v1.AIStreamRequest
import config.HostConfig
import org.json.JSONObject

/** Opens the streamed requests of web pages: the body goes as parameters, the headers with it. */
object HttpStreamClient {
    /**
     * Starts the request; [url] is a full address or a path on the app's host (empty: the AI ask
     * stream). Returns the id of the connection that each part carries.
     */
    fun request(body: JSONObject, headers: JSONObject, url: String, listener: StreamListener): String {
        val input = AIStreamRequest.AskStream.create(body)
        input.addHeaders(headers)
        // An empty url keeps the request's own host. A leading "/" is joined to the host for its
        // pid: "/chat" becomes host + "/chat". Any other value is used as it is.
        if (url.isNotEmpty()) {
            input.setHostUrl(if (url.startsWith("/")) HostConfig.getHost(input.__pid) + url else url)
        }
        // Returns before any part arrives; cancel with this id stops further deliveries.
        return HttpStreamManager.open(input, listener)
    }

    fun cancel(uuid: String) = HttpStreamManager.closeConnection(uuid)
}
