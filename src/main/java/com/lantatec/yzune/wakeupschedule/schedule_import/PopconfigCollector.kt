/*
 * Collects Popconfig values from a flow and runs applyPopconfig on the fragment once per emitted
 * value.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import

import com.lantatec.yzune.wakeupschedule.aaa.model.Popconfig
import kotlinx.coroutines.flow.FlowCollector

/**
 * The emitted value is ignored, because applyPopconfig takes no argument.
 */
private suspend fun DXParserLoginFragment.handlePopconfig(popconfig: Popconfig) {
    applyPopconfig()
}

private class PopconfigCollector(
    private val fragment: DXParserLoginFragment,
) : FlowCollector<Popconfig> {
    override suspend fun emit(value: Popconfig) {
        fragment.handlePopconfig(value)
    }
}
