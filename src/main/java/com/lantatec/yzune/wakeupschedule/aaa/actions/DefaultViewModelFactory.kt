/*
 * Adapts a ComponentActivity into a no-argument function that returns the activity's default
 * ViewModelProvider.Factory each time it is invoked.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactory(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
