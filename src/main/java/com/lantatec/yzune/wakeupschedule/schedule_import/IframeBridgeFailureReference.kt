/*
 * Bound one-argument function that forwards a failure message to the given fragment's
 * handleIframeBridgeFailure, carrying that method's name and signature as reference metadata.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import

import kotlin.jvm.internal.FunctionReferenceImpl

private class IframeBridgeFailureReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, DXParserLoginFragment::class.java,
        "handleIframeBridgeFailure", "handleIframeBridgeFailure(Ljava/lang/String;)V", 0),
    kotlin.jvm.functions.Function1<String, Unit> {
    override fun invoke(p1: String) {
        (boundReceiver as DXParserLoginFragment).handleIframeBridgeFailure(p1)
    }
}
