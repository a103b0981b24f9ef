/*
 * Detects a timetable switch between calls by reading show_table_id and its current table id,
 * comparing both with the previous call's values, and posting the result to tableChanged.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.utils.SpUtils

class CurrentTableViewModel(application: Application) : AndroidViewModel(application) {
    private val appDatabase = AppDatabase.getInstance(application)
    private val dao = appDatabase.tableDao()

    private var lastShowTableId = 0
    private var lastParsedId = 0L

    val tableChanged = MutableLiveData<Boolean>()

    fun checkTableChanged() {
        val showTableId = SpUtils.getSp(getApplication<Application>()).getInt("show_table_id", 1)
        // A failed lookup yields 0.
        val parsedId = runCatching { dao.getCurrentTableId(showTableId).toLong() }.getOrDefault(0L)

        // The first call, while lastShowTableId is still 0, always reports false.
        val changed = lastShowTableId != 0 && (lastShowTableId != showTableId || lastParsedId != parsedId)
        lastShowTableId = showTableId
        lastParsedId = parsedId

        tableChanged.postValue(changed)
    }
}
