/*
 * Exports a converted document once its background conversion task has finished, and for
 * text-extraction tasks first renders each page in a hidden web view and saves it as an image.
 * `export` looks up the task for a convert type and either finishes right away or polls until the
 * task leaves the in-progress state and its origin copy is done. `callbackResult` then runs
 * `captureImages` on the main thread before calling the caller's completion lambda.
 * `captureImages` drives the web view page by page: each render-finish action triggers a bitmap
 * capture, an update of that page's image bean, and a script call that moves to the next page.
 */
package com.dradenor.doc_common.ui.convert

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.baidu.homework.common.ui.widget.HybridWebView
import com.syronix.action.HybridActionManager
import com.syronix.widget.CacheHybridWebView
import com.dradenor.doc_common.action.DocRenderFinish
import com.dradenor.doc_common.data.ConvertState
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.task.ConvertTask
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.task.ExtractTextTask
import com.dradenor.doc_common.util.DocConsts
import extensions.remove
import extensions.saveTo
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state of its own besides the logger; work runs in viewModelScope, so it is cancelled
 * when the ViewModel is cleared.
 */
class ConvertViewModel() :
    ViewModel() {

    private val logger = Logger.getLogger("ConvertViewModel")

    /**
     * Does nothing if no task exists for the type or the task is in neither the success nor the
     * in-progress state; `completed` is invoked on the main thread.
     */
    fun export(activity: Activity, convertType: ConvertType, completed: () -> Unit = {}) {
        viewModelScope.launch {
            // A missing task ends the coroutine silently, so `completed` is never called in that
            // case.
            val task = ConvertTaskHolder.findTask(convertType) ?: return@launch
            when (task.getStateLive().value) {
                ConvertState.CONVERT_SUCCESS -> {
                    if (task.originCopyDone.get()) {
                        callbackResult(activity, task, completed)
                    } else {
                        // The conversion has succeeded, but the origin copy is still running, so
                        // this waits for it before exporting.
                        loopResult(activity, task, completed)
                    }
                }

                ConvertState.CONVERT_IN_PROGRESS -> {
                    loopResult(activity, task, completed)
                }

                else -> {}
            }
        }
    }

    /**
     * Polls rather than observing the LiveData, checking both flags every 300 ms on the scope's
     * dispatcher.
     */
    private suspend fun loopResult(activity: Activity, task: ConvertTask, completed: () -> Unit) {
        // Keeps waiting while either condition holds; for example, a task that is in the success
        // state but has `originCopyDone` false keeps looping.
        while (task.getStateLive().value == ConvertState.CONVERT_IN_PROGRESS || !task.originCopyDone.get()) {
            logger.i("loopResult convertState: ${task.getStateLive().value} copyState: ${task.originCopyDone.get()}")
            delay(300)
        }
        callbackResult(activity, task, completed)
    }

    private suspend fun callbackResult(activity: Activity, convertTask: ConvertTask, completed: () -> Unit) {
        logger.i("--- callbackResult convertState: ${convertTask.getStateLive().value} ---")
        // Reached after polling too, so a task that ended in any state other than success stops
        // here and `completed` is not called.
        if (convertTask.getStateLive().value != ConvertState.CONVERT_SUCCESS)
            return
        // Only text-extraction tasks need page images, and the web view work must run on the main
        // thread.
        if (convertTask is ExtractTextTask) {
            withContext(Dispatchers.Main) {
                logger.i("--- captureImages start --- ")
                captureImages(activity, convertTask)
                logger.i("--- captureImages end --- ")
            }
        }
        // Runs after `captureImages` resumes, whether capture finished or timed out.
        withContext(Dispatchers.Main) { completed.invoke() }
    }

    /**
     * Re-runs the conversion for a type, building a new task from the first existing task's images
     * and image URI when none exists for that type.
     */
    fun refreshTask(convertType: ConvertType) {
        val task = ConvertTaskHolder.findTask(convertType)
        // If there is also no first task, nothing is created or queued.
        if (task == null) {
            val sTask = ConvertTaskHolder.getFirstTask()
            sTask?.let {
                ConvertTaskHolder.createTaskFromImages(convertType, it.getImages(), it.getImageUri())
            }
        } else {
            ConvertTaskHolder.requeueTask(task)
        }
    }

    /**
     * Suspends until every page has been captured or the overall timeout fires; it must be called
     * on the main thread because it adds views and creates a WebView.
     */
    suspend fun captureImages(activity: Activity, convertTask: ConvertTask) =
        suspendCancellableCoroutine<Unit> { continuation ->
            val images = convertTask.getImages()
            val root = activity.findViewById<FrameLayout>(android.R.id.content)
            try {
                // Lets the WebView draw the whole document instead of only the visible area; it
                // must run before any WebView is created, and failures are ignored.
                WebView.enableSlowWholeDocumentDraw()
            } catch (_: Exception) {
            }
            // Invisible web view that renders each page so it can be drawn into a bitmap
            val webView = CacheHybridWebView(activity)
            val handler = Handler(Looper.getMainLooper())
            // Wrapping the web view in a ScrollView lets it grow to its full content height inside
            // the activity's content frame.
            val parent = ScrollView(activity).apply {
                addView(webView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            }
            root.addView(parent, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // Alpha 0 keeps the view in the layout, so it still renders and measures, while
            // staying invisible to the user.
            webView.alpha = 0f
            webView.isHorizontalScrollBarEnabled = false
            webView.isHapticFeedbackEnabled = false
            webView.isVerticalScrollBarEnabled = false
            webView.overScrollMode = View.OVER_SCROLL_NEVER
            webView.domainMonitorEnabled = true
            webView.domainBlockerEnabled = true
            webView.settings.javaScriptEnabled = true
            // This is the zero-based page being rendered; it is shared by the action listener and
            // the timeout so the log shows how far capture got.
            var pageIndex = 0
            webView.addActionListener(object : HybridWebView.ActionListener {
                override fun onAction(
                    action: String,
                    params: JSONObject,
                    returnCallback: HybridWebView.ReturnCallback
                ) {
                    logger.i("captureImages addActionListener action: $action params:$params pageIndex:$pageIndex")
                    // Actions without a registered handler are ignored.
                    val webAction = HybridActionManager.getInstance().getWebAction(webView, action)
                    webAction?.let {
                        try {
                            webAction.onAction(activity, params, returnCallback)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        // Only a render-finish action advances capture; other actions are just
                        // forwarded to their handlers.
                        if (webAction is DocRenderFinish) {
                            // This guards against extra render-finish actions after the last page,
                            // and against task types that do not build the capture path.
                            if (pageIndex >= 0 && pageIndex < images.size && convertTask is ExtractTextTask) {
                                images[pageIndex].let { imageBean ->
                                    val saveImagePath = convertTask.buildAdvancedPath(imageBean.sourcePath)
                                    val saveFile = File(saveImagePath)
                                    // The page's extracted text is read before the asynchronous
                                    // save, so the bean gets the text for this same index.
                                    val currentText = convertTask.getTexts()[pageIndex]
                                    capWebViewBitmap(
                                        webView,
                                        saveFile
                                    ) { isSuccess ->
                                        if (isSuccess) {
                                            // On success, the page's source, corrected and
                                            // advanced paths all point to the rendered image, and
                                            // its text is stored in `lastCorrectPath`; on failure
                                            // the bean is left unchanged.
                                            imageBean.advancedPath = saveImagePath
                                            imageBean.sourcePath = saveImagePath
                                            imageBean.correctPath = saveImagePath
                                            imageBean.uCrop = "all"
                                            imageBean.aiCrop = "none"
                                            imageBean.lastCorrectPath = currentText
                                        }
                                        logger.i("captureImages capWebViewBitmap isSuccess:$isSuccess")
                                        // The timeout may already have destroyed the view, so
                                        // capture stops without resuming the continuation a second
                                        // time.
                                        if (webView.isWebViewDestroyed) {
                                            return@capWebViewBitmap
                                        }
                                        // Advances whether or not the save succeeded, so one
                                        // failed page does not stall the rest.
                                        pageIndex += 1
                                        if (pageIndex < images.size) {
                                            logger.i("captureImages change page ${pageIndex + 1}")
                                            // The page script takes a one-based number; after
                                            // index 0 is captured, `pageIndex` becomes 1 and the
                                            // script is given 2.
                                            webView.evaluateJavascript(
                                                DocConsts.changePageScript.invoke(pageIndex + 1),
                                                null
                                            )
                                        } else {
                                            viewModelScope.launch(Dispatchers.IO) {
                                                withContext(Dispatchers.Main) {
                                                    tryDestroyWebView(webView)
                                                    // Removing pending callbacks cancels the timeout, so
                                                    // it cannot destroy the view or resume again after
                                                    // normal completion.
                                                    handler.removeCallbacksAndMessages(null)
                                                    if (continuation.isActive) continuation.resume(Unit)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            })

            logger.i("captureImages loadUrl: " + "zyb://dx-tools/page/characterPreview/index?KdzyHideTitle=1&hideIndicator=1")
            webView.loadUrl("zyb://dx-tools/page/characterPreview/index?KdzyHideTitle=1&hideIndicator=1")
            // Give up after three seconds per page
            handler.postDelayed({
                tryDestroyWebView(webView)
                logger.i("captureImages timeout pageIndex:$pageIndex")
                // With four images, this fires after 4 × 3 × 1000 = 12000 ms, tears down the view,
                // and lets `callbackResult` continue with whatever pages were captured.
                continuation.resume(Unit)
            }, images.size * 3 * 1000L)
        }

    /**
     * Destroys only a view that is still attached, so a second call after teardown does nothing;
     * errors are logged instead of thrown.
     */
    private fun tryDestroyWebView(webView: CacheHybridWebView) {
        try {
            webView.parent?.let {
                destroyWebView(webView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Detaches the ScrollView wrapper before the web view itself, so no empty container is left in
     * the activity's content frame.
     */
    private fun destroyWebView(webView: CacheHybridWebView?) {
        webView?.let {
            (webView.parent as? ScrollView)?.let { sv ->
                sv.remove()
            }
            webView.remove()
            // Loading a blank page before `destroy` stops the current page from continuing to run.
            webView.loadUrl("about:blank")
            webView.destroy()
        }
    }

    /**
     * Reports the result through `callback` exactly once on every path: false on early exit or
     * error, or the save result delivered on the main thread.
     */
    private fun capWebViewBitmap(
        webView: CacheHybridWebView,
        saveFile: File,
        callback: (Boolean) -> Unit
    ) {
        var bitmap: Bitmap? = null
        try {
            if (webView.isWebViewDestroyed) {
                callback.invoke(false)
                return
            }
            // Caps the output width at 720 px; narrower views keep their own width.
            val destWidth = if (webView.measuredWidth > 720) {
                720
            } else {
                webView.measuredWidth
            }
            // `contentHeight` is in CSS pixels, so multiplying by the view scale and adding 0.5
            // before truncation gives the rounded height in screen pixels.
            val destHeight =
                (webView.contentHeight * webView.scale + 0.5).toInt()
            // The height shrinks by the same ratio as the width: with a measured width of 1080,
            // content height 2000 and scale 1.5, destHeight is 3000, the ratio is 0.667, and the
            // bitmap is 720 × 2000.
            val tHeight = (destWidth / webView.measuredWidth.toFloat() * destHeight).toInt()
            val scale = destWidth / webView.measuredWidth.toFloat()
            bitmap = Bitmap.createBitmap(destWidth, tHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.scale(scale, scale)
            webView.systemWebView.draw(canvas)
            // The file write runs on the IO dispatcher, and the callback is switched back to the
            // main thread because it touches the web view.
            viewModelScope.launch(Dispatchers.IO) {
                val isSuccess = bitmap.saveTo(saveFile, 100)
                withContext(Dispatchers.Main) {
                    callback.invoke(isSuccess)
                }
            }
            return
        } catch (e: OutOfMemoryError) {
            // Frees a partly created bitmap after an out-of-memory error before reporting failure.
            if (bitmap != null && !bitmap.isRecycled) {
                bitmap.recycle()
            }
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only through the catch blocks, because the success path returns after launching
        // the save.
        callback.invoke(false)
    }
}
