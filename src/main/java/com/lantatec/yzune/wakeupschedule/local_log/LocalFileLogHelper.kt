/*
 * Packs the app's .log files into a zip in the cache directory and hands it to the system share
 * sheet. Both public entry points do nothing unless AndroidVersionUtils.isLogEnabled is true.
 * shareLogZipIfEnabled runs createLogZip on the IO dispatcher inside the activity's
 * lifecycleScope, then passes the result to shareZipFile back on the main dispatcher. createLogZip
 * flushes LogFileManager before reading its directory, and clears the share folder first, so only
 * the newest zip is kept.
 */
package com.lantatec.yzune.wakeupschedule.local_log

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.lantatec.yzune.wakeupschedule.BaseApplication
import sorting.NaturalOrderComparator
import config.AndroidVersionUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object LocalFileLogHelper {

    /**
     * SimpleDateFormat keeps mutable state, so each thread gets its own instance for building zip
     * names.
     */
    private val dateFormat = ThreadLocal.withInitial {
        SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.CHINA
        )
    }

    fun initLogger(context: Context) {
        if (!AndroidVersionUtils.isLogEnabled()) {
            return
        }
        // The application context is passed so the logger does not hold on to an Activity.
        LogFileManager.setup(context.applicationContext, true)
    }

    fun shareLogZipIfEnabled(activity: FragmentActivity, anchorView: View) {
        if (!AndroidVersionUtils.isLogEnabled()) {
            // When logging is off, the hint is shown only if BaseApplication allows it; otherwise
            // the tap does nothing.
            if (BaseApplication.shouldShowLogHint()) {
                Snackbar.make(anchorView, "日志开关未开启", Snackbar.LENGTH_SHORT).show()
            }
            return
        }
        activity.lifecycleScope.launch {
            Snackbar.make(anchorView, "正在打包日志，请稍候", Snackbar.LENGTH_SHORT).show()
            // Zipping does file I/O, so it runs off the main thread; the coroutine is cancelled if
            // the activity is destroyed.
            val zipFile = withContext(Dispatchers.IO) {
                createLogZip(activity.applicationContext)
            }
            // Null means there were no .log files, or the written zip was missing or empty.
            if (zipFile == null) {
                Snackbar.make(anchorView, "暂无可分享的日志文件", Snackbar.LENGTH_SHORT).show()
                return@launch
            }
            shareZipFile(activity, anchorView, zipFile)
        }
    }

    private fun isLogFile(file: File): Boolean = file.isFile && file.name.endsWith(".log")

    private fun createLogZip(context: Context): File? {
        LogFileManager.flush()
        LogFileManager.prepareLogDir(context)
        // A null result from listFiles and an empty list both end with null; natural ordering puts
        // a2.log before a10.log.
        val logFiles = LogFileManager.getLogDir(context)
            .listFiles { file -> isLogFile(file) }
            ?.sortedWith(FileNameComparator())
            ?.takeIf { list -> list.isNotEmpty() } ?: return null
        val shareDir = File(context.applicationContext.cacheDir, "local_file_logs_share")
        if (!shareDir.exists()) {
            shareDir.mkdirs()
        }
        // Removes earlier zips so repeated shares do not pile up; subdirectories are left alone.
        shareDir.listFiles()?.forEach { file ->
            if (file.isFile) {
                file.delete()
            }
        }
        val zipFile = File(shareDir, "wakeup_logs_${checkNotNull(dateFormat.get()).format(Date())}.zip")

        // Each log becomes one entry named by its bare file name; use closes the streams even if a
        // copy throws.
        ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { output ->
            logFiles.forEach { file ->
                output.putNextEntry(ZipEntry(file.name))
                FileInputStream(file).use { input ->
                    input.copyTo(output)
                }
                output.closeEntry()
            }
        }

        return zipFile.takeIf { file -> file.exists() && file.length() > 0 }
    }

    private fun shareZipFile(activity: FragmentActivity, view: View, file: File) {
        try {
            // The authority must match a declared FileProvider; if it does not, getUriForFile
            // throws and the catch below shows a failure message.
            val shareUri = FileProvider.getUriForFile(
                activity,
                activity.packageName + ".fileprovider",
                file
            )
            val intent = ShareCompat.IntentBuilder.from(activity)
                .setChooserTitle("分享日志文件")
                .setStream(shareUri)
                .setType("application/zip")
                .createChooserIntent().apply {
                    // Setting ClipData lets the read-permission grant reach whichever app is
                    // picked in the chooser.
                    clipData = ClipData.newUri(activity.contentResolver, file.name, shareUri)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            activity.startActivity(intent)
        } catch (_: Exception) {
            Snackbar.make(view, "分享日志失败", Snackbar.LENGTH_SHORT).show()
        }
    }

    private class FileNameComparator : Comparator<File> {
        override fun compare(o1: File, o2: File): Int {
            // Only names are compared, so files are ordered by name regardless of directory.
            return NaturalOrderComparator.compare(o1.name, o2.name)
        }
    }
}
