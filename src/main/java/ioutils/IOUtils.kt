/*
 * Closes a closeable and swallows any exception; a null is ignored.
 */
package ioutils

import java.io.Closeable

object IOUtils {
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (_: Exception) {
        }
    }
}
