/*
 * Returns the activity's ViewModelStore each time it is invoked, keeping view models in that
 * activity.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class OnPluginActionStoreProducer(private val activity: ComponentActivity): Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore

}
