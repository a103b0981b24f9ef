/*
 * Returns the host activity's default view-model factory, looked up on each call; requireActivity
 * throws while the fragment is detached.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

private class ActivityViewModelFactoryProducer(
    private val fragment: Fragment,
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = fragment.requireActivity()
        return owner.defaultViewModelProviderFactory
    }
}
