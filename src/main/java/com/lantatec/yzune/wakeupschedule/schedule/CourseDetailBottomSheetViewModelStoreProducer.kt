/*
 * Hands the sheet the host activity's ViewModelStore, so view models it obtains are shared with
 * the activity and outlive the sheet.
 */
package com.lantatec.yzune.wakeupschedule.schedule

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class CourseDetailBottomSheetViewModelStoreProducer(private val thisFragment: Fragment) : () -> ViewModelStore {
    /**
     * Calling this before the fragment is attached throws, because requireActivity has no activity
     * to return.
     */
    override operator fun invoke(): ViewModelStore {
        // 使用父Activity的ViewModelStore
        return thisFragment.requireActivity().viewModelStore
    }
}
