package com.lantatec.yzune.wakeupschedule.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import com.google.gson.Gson
import com.lantatec.yzune.wakeupschedule.aaa.v1.Holidays
import com.lantatec.yzune.wakeupschedule.aaa.v1.Update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * The holiday arrangement of the holiday page: this year's holidays with the do-not-disturb
 * switch and the grey degree from the backend, and their submission.
 */
class HolidayViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Null until the first successful load; a failed load leaves the value as it was.
     */
    private val holidays = MutableStateFlow<Holidays?>(null)
    /**
     * Buffered so results sent while nothing collects are kept. Each result reaches one collector,
     * once. trySend drops a result only when the buffer is full.
     */
    private val saveResults = Channel<Boolean>(Channel.BUFFERED)

    fun holidaysFlow(): Flow<Holidays?> = holidays

    /** true once a submission is stored, false when it failed. */
    fun saveResultFlow(): Flow<Boolean> = saveResults.receiveAsFlow()

    /** Asks the backend for the holidays; [holidaysFlow] gets them. */
    fun load() {
        Net.request(getApplication(), Holidays.HolidaysRequest.create(), object : Net.SuccessListener<Holidays>() {
            override fun onResponse(response: Holidays?) {
                holidays.value = response
            }
        }, object : Net.ErrorListener() {
            override fun onErrorResponse(error: NetError?) {}
        })
    }

    /** Submits the switch, the degree and the items with their dates and flags. */
    fun save(dndSwitch: Int, grayDegree: Int, items: List<Holidays.HolidaysItem>) {
        // The switch and degree are sent as strings, and the items as one JSON array.
        val request = Update.UpdateRequest.create(dndSwitch.toString(), grayDegree.toString(), Gson().toJson(items))
        Net.request(getApplication(), request, object : Net.SuccessListener<Update>() {
            override fun onResponse(response: Update?) {
                // Any response, even null, counts as stored.
                saveResults.trySend(true)
            }
        }, object : Net.ErrorListener() {
            override fun onErrorResponse(error: NetError?) {
                saveResults.trySend(false)
            }
        })
    }
}
