/*
 * Streams one URL into a file on a background thread and reports progress and end state through
 * LiveData, which owners observe on the main thread. start runs once; getState and isRunning read
 * the latest state that has reached the main thread.
 */
package download

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.dradenor.doc_common.http.DownloadState
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/** One file fetched from its URL into [filePath] on a thread of its own; its progress and end are observed. */
class DownloadTask internal constructor(private val url: String, val filePath: String, private val size: Long) {
    /**
     * Starts at the expected size and zero bytes. postValue from the worker can merge quick
     * updates, so observers may skip some.
     */
    private val progress = MutableLiveData(DownloadProgress(size, 0))
    private val state = MutableLiveData(DownloadState.NONE)

    /**
     * True from construction until the posted end state arrives, not only while bytes are flowing.
     */
    val isRunning: Boolean get() = state.value == DownloadState.NONE

    internal fun start() = thread(name = "download") {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            // Falls back to the given size when the server sends no positive length: no length
            // with size 5000 gives total 5000.
            val total = connection.contentLengthLong.takeIf { it > 0 } ?: size
            var done = 0L
            connection.inputStream.use { input ->
                File(filePath).outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        progress.postValue(DownloadProgress(total, done))
                    }
                }
            }
            // The status is read only after the whole body has been copied.
            state.postValue(if (connection.responseCode == 200) DownloadState.SUCCESS else DownloadState.FAILURE)
        } catch (e: Exception) {
            // On an exception the partial file is removed before FAILURE is posted.
            File(filePath).delete()
            state.postValue(DownloadState.FAILURE)
        }
    }

    fun observeProgress(owner: LifecycleOwner, observer: (DownloadProgress) -> Unit) = progress.observe(owner, observer)

    fun observeState(owner: LifecycleOwner, observer: (DownloadState?) -> Unit) = state.observe(owner, observer)

    fun getState(): DownloadState? = state.value
}
