package filedownload

// Stand-in for the company's file download library (see DownloadManager): one download, whose
// state and progress are watched for as long as a lifecycle lasts.

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import appcontext.AppContextHolder
import com.lantatec.yzune.wakeupschedule.action.download.DownloadState
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Bytes written so far of the total. */
class DownloadProgress(val downloaded: Double, val total: Double)

class DownloadTask internal constructor(
    private val url: String,
    private val file: File,
    private val size: Long,
    private val showToast: Boolean,
) {
    /** The downloaded file's path. */
    val key: String = file.absolutePath
    private val main = Handler(Looper.getMainLooper())
    private val state = MutableLiveData(DownloadState.PENDING)
    private val progress = MutableLiveData<DownloadProgress>()

    fun observeState(owner: LifecycleOwner, observer: (DownloadState) -> Unit) {
        state.observe(owner, Observer { observer(it) })
    }

    fun observeProgress(owner: LifecycleOwner, observer: (DownloadProgress) -> Unit) {
        progress.observe(owner, Observer { observer(it) })
    }

    internal fun start() {
        Thread({ run() }, "file-download").start()
    }

    private fun run() {
        main.post { state.value = DownloadState.DOWNLOADING }
        val part = File(file.path + ".part")
        try {
            file.parentFile?.mkdirs()
            copyUrlToFile(url, part) { done, length ->
                // each chunk is reported, in order, on the main thread
                val now = DownloadProgress(done.toDouble(), (length.takeIf { it > 0 } ?: size).toDouble())
                main.post { progress.value = now }
            }
            if (!part.renameTo(file)) throw IOException("cannot save " + file)
            main.post {
                DownloadManager.finished(this)
                state.value = DownloadState.SUCCESS
                if (showToast) Toast.makeText(AppContextHolder.getContext(), "已下载到 " + file.path, Toast.LENGTH_SHORT).show()
            }
        } catch (e: IOException) {
            part.delete()
            main.post {
                DownloadManager.finished(this)
                state.value = DownloadState.FAILURE
            }
        }
    }
}

/**
 * Copies the body of [url] into [target] in chunks, telling [progress] the bytes written so far and the length the
 * server gave (-1 when it gave none); an HTTP error status throws an IOException.
 */
fun copyUrlToFile(url: String, target: File, progress: (Long, Long) -> Unit) {
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
        if (connection.responseCode !in 200..299) throw IOException("HTTP " + connection.responseCode)
        val total = connection.contentLengthLong
        var done = 0L
        connection.inputStream.use { input ->
            target.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    done += read
                    progress(done, total)
                }
            }
        }
    } finally {
        connection.disconnect()
    }
}
