/*
 * Produces the CreationExtras used to build an activity-scoped view model. A caller-supplied
 * producer is used when it is present and returns non-null extras. Otherwise the hosting
 * activity's default extras are used.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import.v2

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class ParserFragmentActivityViewModels2(
    private val extrasProducer: Function0<CreationExtras?>?,
    private val fragment: Fragment
) : Lambda(0), Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        var defaultViewModelCreationExtras: CreationExtras?
        if (extrasProducer != null) {
            defaultViewModelCreationExtras = extrasProducer.invoke()
            if (defaultViewModelCreationExtras != null) {
                return defaultViewModelCreationExtras
            }
        }
        // Reached when the producer is absent or yields null. It throws if the fragment is
        // detached.
        return fragment.requireActivity().defaultViewModelCreationExtras
    }
}
