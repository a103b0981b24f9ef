/*
 * Supplies CreationExtras for the sheet's view models: a producer given by the caller takes
 * priority, otherwise the host activity's defaults are used.
 */
package com.lantatec.yzune.wakeupschedule.schedule

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class CourseDetailBottomSheetCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val thisFragment: Fragment
) : () -> CreationExtras {
    /**
     * requireActivity throws if the fragment is not attached, so this must only be invoked while
     * attached.
     */
    override operator fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: thisFragment.requireActivity().defaultViewModelCreationExtras
}
