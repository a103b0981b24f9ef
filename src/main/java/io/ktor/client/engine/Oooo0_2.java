/*
 * Adapts a disposable handle to a one-argument callback. invoke casts its argument to Throwable,
 * disposes the handle and returns Unit; the cause itself is never read.
 */
package io.ktor.client.engine;

import callback.BooleanCallback;

import kotlin.Unit;

import kotlinx.coroutines.o000OO00_2;

// Disposes the held handle when invoked with a completion cause.
public final class Oooo0_2 implements BooleanCallback {
    final o000OO00_2 OooO0o0;

    public final void OooO00o(Throwable cause) {
        OooO0o0.dispose();
    }

    @Override
    public Object invoke(Object obj) {
        // A null argument passes this cast. A non-Throwable argument throws ClassCastException
        // before dispose runs.
        OooO00o((Throwable) obj);
        return Unit.INSTANCE;
    }

    public Oooo0_2(o000OO00_2 handle) {
        this.OooO0o0 = handle;
    }
}
