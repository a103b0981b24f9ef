package scancode

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.syronix.camel.cameraview.PreviewFrame
import java.util.concurrent.Executors

/**
 * Reads QR codes from preview frames: while started, one frame at a time is decoded on a worker
 * thread, within the scan window; the first code found goes to the callback on the main thread and
 * stops the decoding until [start] is called again.
 */
class ScanCodeDataManager {

    fun interface ResultCallback {
        fun onResult(result: Result)
    }

    private val worker = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE)))
    }
    private var callback: ResultCallback? = null
    @Volatile private var scanning = false
    @Volatile private var busy = false
    @Volatile private var released = false

    fun setResultCallback(callback: ResultCallback?) {
        this.callback = callback
    }

    fun start() {
        scanning = true
    }

    fun release() {
        released = true
        scanning = false
        worker.shutdownNow()
    }

    /**
     * Decodes [frame] within [window], a rectangle of a view of [viewWidth] x [viewHeight] that
     * shows the whole frame; with no view size yet the whole frame is read.
     */
    fun decode(frame: PreviewFrame, window: Rect, viewWidth: Int, viewHeight: Int) {
        if (!scanning || busy || released) return
        busy = true
        worker.execute {
            try {
                val result = read(frame, crop(frame, window, viewWidth, viewHeight))
                if (result != null && scanning && !released) {
                    scanning = false
                    main.post { if (!released) callback?.onResult(result) }
                }
            } finally {
                busy = false
            }
        }
    }

    private fun crop(frame: PreviewFrame, window: Rect, viewWidth: Int, viewHeight: Int): Rect {
        val all = Rect(0, 0, frame.width, frame.height)
        if (viewWidth <= 0 || viewHeight <= 0) return all
        val r = Rect(
            window.left * frame.width / viewWidth, window.top * frame.height / viewHeight,
            window.right * frame.width / viewWidth, window.bottom * frame.height / viewHeight
        )
        return if (r.intersect(all) && r.width() > 0 && r.height() > 0) r else all
    }

    private fun read(frame: PreviewFrame, area: Rect): Result? {
        val source = PlanarYUVLuminanceSource(
            frame.data, frame.width, frame.height, area.left, area.top, area.width(), area.height(), false
        )
        return try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: ReaderException) {
            null
        } finally {
            reader.reset()
        }
    }
}
