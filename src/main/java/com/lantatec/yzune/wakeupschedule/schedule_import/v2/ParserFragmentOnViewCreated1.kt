/*
 * Binds one ParserFragment to its reportGuideBannerState method as a two-argument function. Code
 * expecting an (ImportGuideState, Boolean) callback can then report guide banner visibility.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import.v2

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ParserFragmentOnViewCreated1(parserFragment: ParserFragment) : FunctionReferenceImpl(
    2, parserFragment, ParserFragment::class.java,
    "reportGuideBannerState",
    "reportGuideBannerState(Lcom/lantatec/yzune/wakeupschedule/schedule_import/v2/ImportGuideState;Z)V", 0
), Function2<ImportGuideState, Boolean, Unit> {
    /**
     * Casts the bound receiver back to ParserFragment and passes both arguments through unchanged.
     */
    override fun invoke(importGuideState: ImportGuideState, show: Boolean) {
        (this.receiver as ParserFragment).reportGuideBannerState(importGuideState, show)
    }
}
