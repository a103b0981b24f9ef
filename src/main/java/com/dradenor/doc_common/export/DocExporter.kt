package com.dradenor.doc_common.export

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.task.ScanTaskManager
import com.dradenor.doc_common.ui.scan.ScannerActivity
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Public entry of the scan side: a PDF becomes a scan record whose pages open in the scanner's page
 * editor (ScannerActivity), which splits it (ScanTask.splitPdfToImages). The type tells the kind of
 * pages: 2 a document, 3 pictures of a screen (processed with the screen filter).
 */
object DocExporter {

    /**
     * At most one file per type; a later prepare for the same type replaces the earlier path.
     */
    private val prepared = ConcurrentHashMap<Int, String>()

    /** Imports the PDF at [uri] as a new scan and opens it. */
    fun export(context: Context, type: Int, uri: Uri, fromCamera: Boolean) {
        val task = ScanTaskManager.createQueueTask()
        // Screen pictures (type 3) get filter mode 2; every other type gets 1.
        task.filterMode = if (type == 3) 2 else 1
        task.pdfUri = uri
        // A context that isn't an activity needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        context.startActivity(
            ScannerActivity.createImageIntent(context, task.scanId, fromCamera = fromCamera)
                .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        )
    }

    /**
     * Pictures of a finished scan or convert (each as key, source path, corrected path) converted
     * to [type]: they become the held convert task and the crop page opens on them.
     */
    fun imagesToOffice(context: Context, type: ConvertType, images: List<Triple<String?, String?, String?>>, from: String) {
        // Null parts become "", and each bean's index is its position in images.
        val beans = images.mapIndexed { index, (key, source, correct) ->
            ImageBean(source ?: "", correctPath = correct ?: "", cosKey = key ?: "", index = index)
        }
        DocumentConverter.convertImages(context, type, beans, from)
    }

    /** Holds the file that [open] with the same type shows. */
    fun prepare(path: String, type: Int) {
        prepared[type] = path
    }

    /** Opens the file prepared for [type], as [export] does; nothing when none is prepared. */
    fun open(context: Context, type: Int) {
        // Removed on open, so a prepared file opens once; a second open for that type does
        // nothing.
        val path = prepared.remove(type) ?: return
        export(context, type, Uri.fromFile(File(path)), false)
    }

    /**
     * The scanner's pages (origin, corrected and shown path of each) converted to [type]: the shown
     * pictures become the held convert task and the crop page opens on them ([from] tells who asks).
     */
    fun startConvert(context: Context, type: ConvertType, images: List<Triple<String, String, String>>, from: String) {
        // Any task still held is let go before the new one is made.
        ConvertTaskHolder.unbind()
        // Only the shown path (third) of each page goes into the task; the origin and corrected
        // paths are not used.
        ConvertTaskHolder.createTaskFromImages(type, images.map { ImageBean(it.third) })
        context.startActivity(DocumentConverter.cropIntent(context, type, clearImages = false, from = from))
    }
}
