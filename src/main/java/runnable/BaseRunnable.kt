package runnable

/** A Runnable whose failure is logged instead of ending the thread. */
abstract class BaseRunnable : Runnable {
    abstract fun execute()

    override fun run() {
        try {
            execute()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
