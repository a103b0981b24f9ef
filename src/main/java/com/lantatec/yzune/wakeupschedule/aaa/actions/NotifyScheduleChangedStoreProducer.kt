/*
 * Hands back the activity's own ViewModelStore on each call, so view models are kept in that
 * store.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class NotifyScheduleChangedStoreProducer(private val activity: ComponentActivity): Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore

}
