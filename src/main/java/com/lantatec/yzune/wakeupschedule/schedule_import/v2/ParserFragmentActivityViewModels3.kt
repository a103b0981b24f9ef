/*
 * Supplies the factory that builds activity-scoped view models, taken from the hosting activity's
 * default factory.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import.v2

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class ParserFragmentActivityViewModels3(
    private val fragment: Fragment
) : Lambda(0), Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        // The factory is read on every invoke, so it comes from whichever activity hosts the
        // fragment at that moment.
        val defaultViewModelProviderFactory = fragment.requireActivity().defaultViewModelProviderFactory
        return defaultViewModelProviderFactory
    }
}
