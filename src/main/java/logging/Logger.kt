/*
 * Wraps android.util.Log under one tag. Every level method on an instance, and the two companion
 * shortcuts, pass the message and its arguments through format and then write the result. The
 * throwable overloads skip format and hand the raw message to Log.e. The factory methods
 * getLogger, create and forTag are interchangeable constructors.
 */
package logging

import android.util.Log

/**
 * A tagged logger over android.util.Log. Messages with arguments are formatted with
 * String.format; a message whose format fails is logged as it stands.
 */
class Logger(val tag: String) {

    /**
     * The names come in alias groups: d, debug and dFmt write at DEBUG; i, info and log write at
     * INFO; e and error write at ERROR.
     */
    fun d(msg: String?, vararg args: Any?) = write(Log.DEBUG, msg, args)
    fun debug(msg: String?, vararg args: Any?) = write(Log.DEBUG, msg, args)
    fun dFmt(fmt: String?, vararg args: Any?) = write(Log.DEBUG, fmt, args)
    fun i(msg: String?, vararg args: Any?) = write(Log.INFO, msg, args)
    fun info(msg: String?, vararg args: Any?) = write(Log.INFO, msg, args)
    fun log(msg: String?, vararg args: Any?) = write(Log.INFO, msg, args)
    fun w(msg: String?, vararg args: Any?) = write(Log.WARN, msg, args)
    fun e(msg: String?, vararg args: Any?) = write(Log.ERROR, msg, args)
    fun error(msg: String?, vararg args: Any?) = write(Log.ERROR, msg, args)

    /**
     * Passes the throwable to Log.e so that its stack trace is logged with the message. The
     * message is not formatted, and a null message becomes an empty string.
     */
    fun e(t: Throwable?, msg: String?) {
        Log.e(tag, msg ?: "", t)
    }

    fun error(t: Throwable?, msg: String?) = e(t, msg)

    private fun write(priority: Int, msg: String?, args: Array<out Any?>) {
        Log.println(priority, tag, format(msg, args))
    }

    companion object {
        @JvmStatic
        fun getLogger(tag: String): Logger = Logger(tag)

        @JvmStatic
        fun create(tag: String): Logger = Logger(tag)

        @JvmStatic
        fun forTag(tag: String): Logger = Logger(tag)

        @JvmStatic
        fun d(tag: String, fmt: String?, vararg args: Any?) {
            Log.d(tag, format(fmt, args))
        }

        @JvmStatic
        fun i(tag: String, fmt: String?, vararg args: Any?) {
            Log.i(tag, format(fmt, args))
        }

        /**
         * A null message gives the text "null". With no arguments the message is returned
         * untouched, so a literal "100%" prints as it is. On a mismatch such as format("id %d",
         * arrayOf("x")), String.format throws an IllegalFormatException and the result is "id %d
         * x".
         */
        internal fun format(msg: String?, args: Array<out Any?>): String {
            if (msg == null) return "null"
            if (args.isEmpty()) return msg
            return try {
                String.format(msg, *args)
            } catch (e: java.util.IllegalFormatException) {
                msg + " " + args.joinToString()
            }
        }
    }
}
