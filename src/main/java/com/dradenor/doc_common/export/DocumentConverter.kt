package com.dradenor.doc_common.export

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dradenor.doc_common.data.ConvertState
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.task.TaskScope
import com.dradenor.doc_common.ui.convert.crop.DcCropActivity
import java.io.File
import kotlinx.coroutines.launch

/**
 * Public entry of the convert flow: a document or a picture becomes the held convert task
 * (ConvertTaskHolder) and the crop page (DcCropActivity) opens on its pages; from there the task is
 * uploaded, converted (DcConvertActivity) and exported (DcExportActivity).
 */
object DocumentConverter {

    /**
     * Made on first use and kept for the process; saves started from here outlive the page that
     * called them.
     */
    private val scope by lazy { TaskScope() }

    /** A picked PDF, converted to [type]; the held tasks are cleared when the crop page is left. */
    fun convert(activity: Activity, uri: Uri, type: ConvertType) {
        // The held task is replaced by the new one before the crop page is asked to open.
        ConvertTaskHolder.unbind()
        ConvertTaskHolder.createTaskFromImages(type, uri = uri)
        activity.startActivity(cropIntent(activity, type, clearImages = true))
    }

    /**
     * A file of the app (a PDF, or else a picture) converted to [type]. [needSave]: the task starts
     * at once and the finished document is kept among the records; [shouldDelete]: the held tasks
     * are cleared when the crop page is left.
     */
    fun convert(
        context: Context,
        path: String,
        type: ConvertType,
        needSave: Boolean = false,
        shouldDelete: Boolean = false
    ) {
        // An empty path or a missing file does nothing: no task, no page and no error.
        if (path.isEmpty() || !File(path).exists()) return
        ConvertTaskHolder.unbind()
        // The extension match ignores case, so "a.PDF" counts as a PDF; any other file is taken as
        // one picture without checking that it decodes.
        val task = if (path.endsWith(".pdf", ignoreCase = true)) {
            ConvertTaskHolder.createTaskFromImages(type, uri = Uri.fromFile(File(path)))
        } else {
            ConvertTaskHolder.createTaskFromImages(type, listOf(ImageBean(path)))
        }
        if (needSave) {
            // With [needSave] the conversion runs here at once, and the crop page opens without
            // waiting for it; only CONVERT_SUCCESS marks the task.
            scope.launch {
                if (task.syncStart() == ConvertState.CONVERT_SUCCESS) task.markSuccess()
            }
        }
        context.startActivity(cropIntent(context, type, shouldDelete))
    }

    /** Pictures converted to [type] from another page ([from]); the held tasks are cleared when the crop page is left. */
    internal fun convertImages(context: Context, type: ConvertType, beans: List<ImageBean>, from: String) {
        ConvertTaskHolder.unbind()
        ConvertTaskHolder.createTaskFromImages(type, beans)
        context.startActivity(cropIntent(context, type, clearImages = true, from = from))
    }

    /**
     * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
     */
    internal fun cropIntent(context: Context, type: ConvertType, clearImages: Boolean, from: String = "1"): Intent =
        DcCropActivity.createIntent(context, clearImages, from = from, fromCamera = 0, convertType = type.type)
            .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
}
