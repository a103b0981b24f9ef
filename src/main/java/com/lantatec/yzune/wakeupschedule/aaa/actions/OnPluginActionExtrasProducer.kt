/*
 * Yields the extras from the supplied producer, and when no producer is given (null) uses the
 * activity's default view-model creation extras instead.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class OnPluginActionExtrasProducer(private val extrasProducer: (() -> CreationExtras)?, private val activity: ComponentActivity): Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
