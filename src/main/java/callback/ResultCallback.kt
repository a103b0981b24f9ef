package callback

/** Gets the result of an asynchronous step. */
fun interface ResultCallback<T> {
    /**
     * As a fun interface, it can be passed from Kotlin as a lambda.
     */
    fun onResult(result: T)
}
