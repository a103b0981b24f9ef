/*
 * On each call, supplies the activity's default ViewModelProvider.Factory as the factory for
 * creating view models tied to that activity.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class OnPluginActionFactoryProducer(private val activity: ComponentActivity): Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory

}
