/*
 * Editable state of one course, where time and weeks are LiveData that observers can watch and the
 * other fields are plain properties.
 */
package com.lantatec.yzune.wakeupschedule.bean

import androidx.lifecycle.MutableLiveData
import com.google.gson.annotations.JsonAdapter as UsesJsonAdapter

/**
 * Defaults are id -1 and time TimeBean(1, 1, 2); weekList has no default, and Gson serializes
 * weekNotes through WeekNotesJsonAdapter.
 */
data class CourseEditBean(
    var id: Int = -1,
    val time: MutableLiveData<TimeBean> = MutableLiveData<TimeBean>().apply { value = TimeBean(1, 1, 2) },
    var room: String? = "",
    var teacher: String? = "",
    val weekList: MutableLiveData<ArrayList<Int>>,
    var tableId: Int = 0,
    var level: Int = 0,
    var ownTime: Boolean = false,
    var startTime: String = "",
    var endTime: String = "",
    var courseNote: String = "",
    @UsesJsonAdapter(WeekNotesJsonAdapter::class) var weekNotes: Map<String, String> = emptyMap(),
    var note : String = "",
    var source : Int = 0,
    var label : Int = 4
)
