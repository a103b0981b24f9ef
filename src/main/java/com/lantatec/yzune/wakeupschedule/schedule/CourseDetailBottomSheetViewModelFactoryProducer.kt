/*
 * Gives the sheet the host activity's default ViewModel factory, so its view models are built the
 * same way the activity's are.
 */
package com.lantatec.yzune.wakeupschedule.schedule

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class CourseDetailBottomSheetViewModelFactoryProducer(private val thisFragment: Fragment) :
    () -> ViewModelProvider.Factory {
    /**
     * Throws IllegalStateException through requireActivity when called before attachment or after
     * detachment.
     */
    override operator fun invoke(): ViewModelProvider.Factory =
        thisFragment.requireActivity().defaultViewModelProviderFactory
}
