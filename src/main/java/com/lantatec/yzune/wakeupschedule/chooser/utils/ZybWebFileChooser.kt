/*
 * Answers a HybridWebView's file-chooser request by showing a bottom sheet of picker choices and
 * then launching a system picker. openChooser finds the hosting ComponentActivity.
 * parseAcceptTypes turns the accept entries into a category bit mask and a MIME list.
 * showTypeSheet maps that mask to sheet items, whose taps reach openImagePicker or openMediaPicker
 * through ChooserSheetListener. Every picker is started with REQUEST_CODE_OPENFILECHOOSER, the
 * same code cancelChooser passes to handleOnActivityResult, and a refused permission, an
 * unlaunchable picker or a cancelled sheet ends in cancelChooser.
 */
package com.lantatec.yzune.wakeupschedule.chooser.utils

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import callback.ResultCallback
import com.baidu.homework.common.ui.widget.HybridWebView
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.chooser.widget.bottomsheetdialog.BottomSheetBuilder
import com.lantatec.yzune.wakeupschedule.chooser.widget.bottomsheetdialog.BottomSheetItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.Logger as TaggedLogger
import permission.PermissionChecker
import util.ActivityUtils

/**
 * Opens image, media or document pickers for a HybridWebView's file chooser requests.
 */
object ZybWebFileChooser {
    private val logger = TaggedLogger.forTag("ZybWebFileChooser")

    /**
     * If the web view is null, or its context resolves to no live ComponentActivity, this returns
     * without showing any sheet.
     */
    @JvmStatic
    fun openChooser(webView: HybridWebView?, acceptTypes: Array<String>?) {
        logger.debug("acceptTypes: ${acceptTypes?.contentToString()}")
        webView ?: return
        val context = webView.context
        // The cast returns when getActivity finds nothing or finds an activity that is not a
        // ComponentActivity.
        val activity = (ActivityUtils.getActivity(context) ?: return) as? ComponentActivity ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        val (type, mimeTypes) = parseAcceptTypes(acceptTypes)
        showTypeSheet(activity, webView, type, mimeTypes)
    }

    /**
     * Answers the pending chooser request with RESULT_CANCELED and no data, through the same
     * result path that a finished picker uses.
     */
    fun cancelChooser(webView: HybridWebView) {
        webView.handleOnActivityResult(
            HybridWebView.REQUEST_CODE_OPENFILECHOOSER,
            Activity.RESULT_CANCELED,
            null
        )
    }

    /**
     * Example: [".png", "video/mp4"] becomes [image/png, video/mp4] with flags 0x01|0x02 = 0x03. A
     * null list, or one made only of empty strings, gives the defaults.
     */
    private fun parseAcceptTypes(acceptTypes: Array<String>?): Pair<Int, List<String>> {
        val tmpTypes = acceptTypes?.filter { it.isNotEmpty() }
        if (tmpTypes.isNullOrEmpty()) return defaultTypes()
        // Any exception thrown while parsing falls back to defaultTypes.
        return try {
            val mimeTypes = mutableListOf<String>()
            tmpTypes.forEach { type ->
                if (!TextUtils.isEmpty(type)) {
                    // An extension entry like ".pdf" is mapped through MimeTypeMap. An unknown
                    // extension adds nothing, so [".zzz"] leaves an empty list with flags 0.
                    if (type.startsWith(".")) {
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.substring(1))?.let {
                            mimeTypes.add(it)
                        }
                    } else {
                        mimeTypes.add(type)
                    }
                }
            }
            // Bits: 0x01 image, 0x02 video, 0x04 other; 0x0f means any type
            var flags = 0
            for (type in mimeTypes) {
                flags = when {
                    type.isImageType() -> flags or 0x01
                    type.isVideoType() -> flags or 0x02
                    type == "*/*" -> {
                        flags = 0x0f
                        break
                    }
                    else -> flags or 0x04
                }
            }
            flags to mimeTypes
        } catch (e: Exception) {
            defaultTypes()
        }
    }

    /**
     * Flag 4 shows a single type 0x03 item, and that item passes the image/video list to
     * openMediaPicker.
     */
    private fun defaultTypes(): Pair<Int, List<String>> =
        4 to listOf("image/*", "video/*")

    private fun String.isImageType(): Boolean =
        this == "image/*" || startsWith("image/")

    private fun String.isVideoType(): Boolean =
        this == "video/*" || startsWith("video/")

    /**
     * An empty array returns false, so startPickImagesWithTypes refuses to launch when it gets
     * one.
     */
    private fun acceptsOnlyMedia(mimeTypes: Array<String>): Boolean =
        mimeTypes.isNotEmpty() && mimeTypes.all { it.isImageType() || it.isVideoType() }

    private fun showTypeSheet(
        activity: ComponentActivity,
        webView: HybridWebView,
        type: Int,
        mimeTypes: List<String>
    ) {
        // This rechecks the activity because the sheet is attached to it.
        if (ActivityUtils.isInvalid(activity)) return

        val items = mutableListOf<BottomSheetItem>()
        // Bitwise "or" makes the combined labels constants: 0x03, 0x05 and 0x07. Flags 0 (only
        // unknown extensions) and 0x06 fall to else.
        when (type) {
            0x01 -> {
                items.add(BottomSheetItem(0x01, "选择照片"))
            }
            0x02 -> {
                items.add(BottomSheetItem(0x03, "选择文件"))
            }
            // Image plus video (0x03) gets one type 0x03 item, so openMediaPicker receives both
            // kinds of MIME type.
            0x01 or 0x02 -> {
                items.add(BottomSheetItem(0x03, "选择照片"))
            }
            0x04 -> {
                items.add(BottomSheetItem(0x03, "选择文件"))
            }
            // Image plus other (0x05) offers both the image-only picker and the filtered document
            // picker.
            0x01 or 0x04 -> {
                items.add(BottomSheetItem(0x01, "选择照片"))
                items.add(BottomSheetItem(0x03, "选择文件"))
            }
            0x01 or 0x02 or 0x04 -> {
                items.add(BottomSheetItem(0x03, "选择照片"))
            }
            0x0f -> {
                items.add(BottomSheetItem(0x01, "选择照片"))
                items.add(BottomSheetItem(0x03, "选择文件"))
            }
            else -> items.add(BottomSheetItem(0x03, "选择文件"))
        }

        // Exceptions raised while building the sheet are printed and swallowed.
        try {
            val builder = BottomSheetBuilder()
            // The same builder instance goes to the listener so that a tap can dismiss this sheet.
            builder.attach(activity)
                .setCancelText("取消")
                .setCallback(
                    ChooserSheetListener(
                        builder = builder,
                        items = items,
                        activity = activity,
                        webView = webView,
                        mimeTypes = mimeTypes
                    )
                )
                .setItems(items)
                .create()
                .setOnCancelListener {
                    // Cancelling the sheet answers the web view with a cancelled result.
                    cancelChooser(webView)
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On API 34+ this launches PICK_IMAGES with no permission request. On older versions it asks
     * for storage permission, then tries ACTION_PICK and then GET_CONTENT; a refusal or a failed
     * launch cancels the request.
     */
    fun openImagePicker(activity: ComponentActivity, webView: HybridWebView) {
        if (startPickImages(activity)) return
        requestStoragePermission(activity) { granted ->
            if (!granted || !startPickImageFallback(activity)) {
                cancelChooser(webView)
            }
        }
    }

    /**
     * An empty or null list cancels at once, for example after every extension was unknown.
     * Otherwise the code tries PICK_IMAGES on API 33+, and if that does not launch it asks for
     * permission and falls back to OPEN_DOCUMENT.
     */
    fun openMediaPicker(
        activity: ComponentActivity,
        webView: HybridWebView,
        mimeTypes: List<String>?
    ) {
        if (!mimeTypes.isNullOrEmpty()) {
            if (startPickImagesWithTypes(activity, mimeTypes)) return
            requestStoragePermission(activity) { granted ->
                if (!granted || !startOpenDocument(activity, mimeTypes)) {
                    cancelChooser(webView)
                }
            }
        } else {
            cancelChooser(webView)
        }
    }

    /**
     * Returns true only when an intent was started. False lets openImagePicker fall back to the
     * permission path.
     */
    private fun startPickImages(activity: ComponentActivity): Boolean {
        return try {
            val api = Build.VERSION.SDK_INT
            if (api >= 34) {
                val intent = Intent("android.provider.action.PICK_IMAGES")
                intent.type = "image/*"
                activity.startActivityForResult(intent, HybridWebView.REQUEST_CODE_OPENFILECHOOSER)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Each intent is started only if resolveActivity finds a handler. If neither ACTION_PICK nor
     * GET_CONTENT has one, the result is false.
     */
    private fun startPickImageFallback(activity: ComponentActivity): Boolean {
        return try {
            val pickIntent = Intent(Intent.ACTION_PICK).apply {
                setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            }
            if (pickIntent.resolveActivity(activity.packageManager) != null) {
                activity.startActivityForResult(pickIntent, HybridWebView.REQUEST_CODE_OPENFILECHOOSER)
                return true
            }
            val contentIntent = Intent(Intent.ACTION_GET_CONTENT, null).apply { type = "image/*" }
            if (contentIntent.resolveActivity(activity.packageManager) != null) {
                activity.startActivityForResult(contentIntent, HybridWebView.REQUEST_CODE_OPENFILECHOOSER)
                return true
            }
            false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun startPickImagesWithTypes(
        activity: ComponentActivity,
        mimeTypes: List<String>
    ): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
        return try {
            val types = mimeTypes.toTypedArray()
            if (!acceptsOnlyMedia(types)) return false
            val intent = Intent("android.provider.action.PICK_IMAGES")
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types)
            activity.startActivityForResult(intent, HybridWebView.REQUEST_CODE_OPENFILECHOOSER)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * CATEGORY_OPENABLE restricts results to streamable content. Only ActivityNotFoundException
     * becomes false; any other exception propagates into the permission callback.
     */
    private fun startOpenDocument(activity: ComponentActivity, mimeTypes: List<String>): Boolean {
        return try {
            val types = mimeTypes.toTypedArray()
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                type = "*/*"
                putExtra(Intent.EXTRA_MIME_TYPES, types)
                addCategory(Intent.CATEGORY_OPENABLE)
            }
            activity.startActivityForResult(intent, HybridWebView.REQUEST_CODE_OPENFILECHOOSER)
            true
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The callback runs on lifecycleScope, so it is skipped if the activity is destroyed first.
     * Existing permission gives true at once. If PermissionRequester.requestStorage returns false,
     * the result is false without a system request.
     */
    private fun requestStoragePermission(activity: ComponentActivity, callback: ResultCallback<Boolean>) {
        activity.lifecycleScope.launch {
            if (hasPermission(storagePermissions())) {
                callback.onResult(true)
                return@launch
            }
            val requested = PermissionRequester.requestStorage(activity)
            if (!requested) {
                callback.onResult(false)
                return@launch
            }
            callback.onResult(requestPickerPermissions(activity))
        }
    }

    /**
     * Suspends until PermissionGrantedCallback or PermissionDeniedCallback resumes the shared
     * continuation with true or false.
     */
    private suspend fun requestPickerPermissions(activity: ComponentActivity): Boolean {
        return suspendCancellableCoroutine { continuation ->
            val permissions = storagePermissions()
            PermissionChecker.requestPermissions(
                activity,
                PermissionGrantedCallback(continuation),
                PermissionDeniedCallback(continuation),
                *permissions
            )
        }
    }

    /**
     * The check runs on Dispatchers.Default against the application context rather than the
     * activity.
     */
    private suspend fun hasPermission(permissions: Array<String>): Boolean {
        return withContext(Dispatchers.Default) {
            PermissionChecker.checkPermissions(
                BaseApplication.getBaseApplication(),
                permissions
            )
        }
    }

    /**
     * API 33+ asks for the two media-read permissions. Older versions ask for read and write
     * external storage.
     */
    private fun storagePermissions(): Array<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO
            )
        } else {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }
}
