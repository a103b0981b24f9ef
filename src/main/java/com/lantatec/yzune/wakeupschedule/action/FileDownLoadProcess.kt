/*
 * Serves the web page's download action for a document and reports progress back to it as
 * JavaScript. onAction checks the input and asks for permission. It then takes one of three paths:
 * re-observe a cached task, report an already completed file, or start a new download. Observers
 * are tied to the activity's lifecycle. Every callback into the page goes through callJsFunc.
 */
package com.lantatec.yzune.wakeupschedule.action

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import com.baidu.homework.activity.web.actions.WebAction
import com.baidu.homework.common.ui.widget.HybridWebView
import com.lantatec.yzune.wakeupschedule.chooser.utils.DataCodec
import com.lantatec.yzune.wakeupschedule.chooser.utils.PermissionCallback
import com.lantatec.yzune.wakeupschedule.chooser.utils.PermissionRequester
import com.lantatec.yzune.wakeupschedule.action.download.DownloadState
import com.dradenor.annotation.FeAction
import device.DeviceUtils
import filedownload.DownloadManager
import filedownload.DownloadTask
import org.json.JSONObject
import util.ActivityUtils
import util.StringUtils
import java.util.Locale

@FeAction(name = "wakeup_downloadProgress")
class FileDownLoadProcess : WebAction() {

    fun callJsFunc(activity: Activity, callback: HybridWebView.ReturnCallback, func: String) {
        // Does nothing once the activity is invalid or the web view is gone.
        if (!ActivityUtils.isInvalid(activity) && callback.webView != null) {
            // This single brand and model runs the script as a javascript: URL instead of
            // evaluateJavascript. The trailing void(0) in each script keeps such a URL from
            // replacing the page with a result.
            if (DeviceUtils.isBrand("EEBBK") && DeviceUtils.isModel("S2")) {
                callback.webView.loadUrl(func)
            } else {
                callback.webView.evaluateJavascript(func, null)
            }
        }
    }

    fun download(
        activity: Activity,
        lifecycleOwner: LifecycleOwner,
        filePath: String,
        name: String,
        size: Long,
        type: String,
        callback: HybridWebView.ReturnCallback,
        showToast: Boolean,
    ) {
        val task = DownloadManager.createTask(filePath, name, size, type, showToast)
        observeDownloadTask(activity, task, lifecycleOwner, callback)
    }

    fun observeDownloadTask(
        activity: Activity,
        task: DownloadTask?,
        lifecycleOwner: LifecycleOwner,
        callback: HybridWebView.ReturnCallback,
    ) {
        // A null task registers nothing. Both observers stop with lifecycleOwner. Only SUCCESS and
        // FAILURE reach the page; other states are ignored.
        task?.observeState(lifecycleOwner) { state ->
            when (state) {
                DownloadState.SUCCESS -> {
                    val itemId = jsString(task.key)
                    callJsFunc(
                        activity, callback,
                        "javascript:if(window&&window.onDownloadDocProgress){window.onDownloadDocProgress(1,$itemId)}void(0)"
                    )
                }

                DownloadState.FAILURE -> {
                    callJsFunc(
                        activity, callback,
                        "javascript:if(window&&window.onDownloadDocError){window.onDownloadDocError()}void(0)"
                    )
                }

                else -> {}
            }
        }
        task?.observeProgress(lifecycleOwner) { progress ->
            val itemId = jsString(task.key)
            // The downloaded/total ratio is formatted with two decimals. The English locale keeps
            // the decimal point a dot, so the value stays a valid JavaScript number.
            val ptg = String.format(
                Locale.ENGLISH, "%.2f", progress.downloaded / progress.total
            )
            callJsFunc(
                activity, callback,
                "javascript:if(window&&window.onDownloadDocProgress){window.onDownloadDocProgress($ptg, $itemId)}void(0)"
            )
        }
    }

    private fun jsString(value: Any?): String {
        return JSONObject.quote(value.toString())
            .replace("%", "\\u0025")
    }


    override fun onAction(
        activity: Activity?,
        data: JSONObject?,
        callback: HybridWebView.ReturnCallback?
    ) {
        val fileName = data?.optString("fileName")
        val type = data?.optString("type")
        var filePath = data?.optString("filePath")
        val size = data?.optLong("size", 0)
        // isToastFe matches "1" ignoring case, and any other value means no toast. Missing keys
        // give optString's empty string or the 0 default.
        val showToast = "1".equals(data?.optString("isToastFe", "0"), true)

        if (StringUtils.isEmpty(fileName) || StringUtils.isEmpty(type)) {
            return
        }

        // A size of 0 or no callback means nothing can be reported, so the action stops.
        if (size == 0L || callback == null) return
        filePath = DataCodec.instance().transformPath(filePath)

        PermissionRequester(activity).request(object : PermissionCallback {
            override fun onPermissionStatus(isGranted: Boolean) {
                // Nothing happens when permission is denied or the activity is not a
                // ComponentActivity. The activity also serves as the LifecycleOwner for the
                // observers.
                if (isGranted && activity is ComponentActivity) {
                    // A cached entry has a live task, so the page gets its progress again instead
                    // of a second download starting.
                    if (DownloadManager.isCached(fileName!!, size!!, type!!)) {
                        val task = DownloadManager.getTask(fileName, size, type)
                        observeDownloadTask(activity, task, activity, callback)
                    } else if (DownloadManager.isCompleted(fileName, size, type)) {
                        // A completed file is reported at once as progress 1. Here the item value
                        // is the completed file's path, not a task key.
                        callJsFunc(
                            activity, callback,
                            "javascript:if(window&&window.onDownloadDocProgress){window.onDownloadDocProgress(1,${
                                jsString(
                                    DownloadManager.getCompletedPath(
                                        fileName, size, type
                                    )
                                )
                            })}void(0)"
                        )
                    } else {
                        download(
                            activity,
                            activity as LifecycleOwner,
                            filePath!!,
                            fileName,
                            size,
                            type,
                            callback,
                            showToast
                        )
                    }
                }
            }
        })
    }
}
