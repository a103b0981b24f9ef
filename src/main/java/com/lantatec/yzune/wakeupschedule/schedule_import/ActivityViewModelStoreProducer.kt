/*
 * Returns the host activity's view-model store, so view models kept there are shared across that
 * activity's fragments.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

private class ActivityViewModelStoreProducer(
    private val fragment: Fragment,
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        val owner = fragment.requireActivity()
        return owner.viewModelStore
    }
}
