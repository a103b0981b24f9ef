package callback

/** Hands a value on when it is there (a dialog built, a banner's show result). */
interface Callback<T> {
    /**
     * It is called with the value itself; there is no separate failure path.
     */
    fun callback(t: T)
}
