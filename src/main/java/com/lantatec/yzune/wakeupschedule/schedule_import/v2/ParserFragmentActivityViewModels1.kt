/*
 * Provides the fragment with its hosting activity's ViewModelStore, so view models created through
 * it are shared at activity scope.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import.v2

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class ParserFragmentActivityViewModels1(private val fragment: Fragment) :
    Lambda(0), Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        // requireActivity throws when the fragment is not attached.
        return fragment.requireActivity().viewModelStore
    }
}
