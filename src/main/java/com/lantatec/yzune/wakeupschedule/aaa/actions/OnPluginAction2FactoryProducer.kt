/*
 * Returns the activity's default ViewModelProvider.Factory on each call, so view models are built
 * by the activity's standard factory.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class OnPluginAction2FactoryProducer(private val activity: ComponentActivity): Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
