/*
 * Reads the key from the share link, asks the server for the shared data, and stores it on the IO
 * dispatcher within the activity's lifecycle scope. It then refreshes every open schedule screen
 * with the new table id. A network or import failure opens a dialog that cannot be cancelled,
 * whose retry calls start again. The activity must be a LifecycleOwner, or the cast fails.
 */
package operation

import android.app.Activity
import android.app.AlertDialog
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.v1.Getv2
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseBean
import com.lantatec.yzune.wakeupschedule.bean.TableBean
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.utils.ScheduleUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import toast.ToastUtils

/**
 * Imports the timetable shared under the link [url] (of share [type]) as a new table, which the
 * main screen then shows. On failure the user may try again or go back to scanning ([onRetry]);
 * [onDone] runs once the table is in.
 */
class RetryableOperation(
    private val activity: Activity,
    private val url: String,
    private val type: Int,
    private val onRetry: () -> Unit,
    private val onDone: () -> Unit,
) {
    /**
     * Checked after the response, after the import and before the network-failure dialog, so
     * results that arrive after cancel are dropped.
     */
    private var cancelled = false
    private var job: Job? = null
    private var dialog: AlertDialog? = null

    fun start() {
        // A link without a key sends an empty key.
        val key = Uri.parse(url).getQueryParameter("key").orEmpty()
        Net.request(activity, Getv2.Getv2Request.create(key), object : Net.SuccessListener<Getv2>() {
            override fun onResponse(response: Getv2) {
                if (cancelled) return
                // Running in the activity's scope ends the import when the activity is destroyed.
                job = (activity as LifecycleOwner).lifecycleScope.launch {
                    val tableId = runCatching { withContext(Dispatchers.IO) { importTable(response.shareData) } }
                        .getOrElse { if (it is CancellationException) throw it; fail(it.message.orEmpty()); return@launch }
                    if (cancelled) return@launch
                    BaseApplication.getActivities().filterIsInstance<ScheduleActivity>().forEach { it.refreshTable(tableId) }
                    ToastUtils.show(activity, activity.getString(R.string.scan_import_success))
                    onDone()
                }
            }
        }, object : Net.ErrorListener() {
            override fun onErrorResponse(error: NetError) {
                if (!cancelled) fail(error.errorCode.errorInfo)
            }
        })
    }

    fun cancel() {
        cancelled = true
        job?.cancel()
        dialog?.dismiss()
    }

    private fun fail(reason: String) {
        // No dialog is built on a finishing activity.
        if (activity.isFinishing) return
        // Only the latest dialog is kept, for cancel to dismiss.
        dialog = AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.scan_import_failed, reason))
            .setPositiveButton(R.string.scan_import_retry) { _, _ -> start() }
            .setNegativeButton(R.string.scan_import_rescan) { _, _ -> onRetry() }
            .setCancelable(false)
            .show()
    }

    /** Stores the shared table ({table, courseList} as the export gives it) under a new id; returns the id. */
    private suspend fun importTable(shareData: String): Int {
        val data = JsonParser.parseString(shareData).asJsonObject
        val gson = Gson()
        // A missing table object parses as an empty one, so the name and start date fall back to
        // empty strings.
        val shared = gson.fromJson(data.getAsJsonObject("table") ?: JsonObject(), TableBean::class.java)
        // A missing courseList gives null from Gson, which becomes an empty array.
        val courses = gson.fromJson(data.getAsJsonArray("courseList"), Array<CourseBean>::class.java).orEmpty()
        val db = AppDatabase.getDatabase(activity)
        // The new id is one above the largest existing id: tables 1, 2 and 5 give 6, and no tables
        // give 1.
        val id = (db.tableDao().getTableList().maxOfOrNull { it.id } ?: 0) + 1
        db.tableDao().insertTable(TableBean(id, shared.tableName.orEmpty(), shared.startDate.orEmpty(),
            shared.maxWeek, shared.nodes, 1, System.currentTimeMillis().toString()))
        // Rows with the same id form one course with several time slots. The first row gives the
        // course's name, colour, note and credit, and each row becomes a detail of the new table.
        courses.groupBy { it.id }.forEach { (courseId, slots) ->
            val first = slots.first()
            db.courseDao().insertCourse(
                CourseBaseBean(courseId, first.courseName, first.color, id, first.note.orEmpty(), first.credit),
                slots.map { ScheduleUtils.courseBeanToDetailBean(it.copy(tableId = id)) }
            )
        }
        return id
    }
}
