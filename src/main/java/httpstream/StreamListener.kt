package httpstream

/** Gets each part of a stream (as JSON for the page) with the id of its connection. */
interface StreamListener {
    /**
     * Called on the main thread. The last call of a connection has finish true.
     */
    fun onStream(json: String, uuid: String)
}
