/*
 * Returns the caller's creation extras when a producer was given, otherwise falls back to the
 * activity's default view-model creation extras.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class NotifyScheduleChangedExtrasProducer(private val extrasProducer: (() -> CreationExtras)?, private val activity: ComponentActivity): Function0<CreationExtras> {
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
