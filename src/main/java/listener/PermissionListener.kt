package listener

/** Gets the permissions a request granted or denied. */
fun interface PermissionListener<T> {
    /**
     * Called once per request, with either the granted or the refused permissions.
     */
    fun onResult(result: T)
}
