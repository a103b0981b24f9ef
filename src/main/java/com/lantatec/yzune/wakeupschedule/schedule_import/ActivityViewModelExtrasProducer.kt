/*
 * Supplies creation extras for activity-scoped view models, preferring a caller-given producer and
 * otherwise using the host activity's defaults.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

private class ActivityViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment,
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // The activity is used only when no producer was given; requireActivity throws while the
        // fragment is detached.
        return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
