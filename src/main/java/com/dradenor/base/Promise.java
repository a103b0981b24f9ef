/*
 * A minimal promise that can only be fulfilled. resolve stores the value, marks the state
 * fulfilled, then posts each queued callback's wrapped runnable to a Handler created along with
 * the promise, and empties the queue.
 */
package com.dradenor.base;

import android.os.Handler;

import java.util.LinkedList;
import java.util.List;

import promise.PromiseCallback;

public class Promise {

    public int state = PENDING;
    public Object value;
    public final List<PromiseCallback> callbacks = new LinkedList<>();
    public final List<PromiseCallback> rejectCallbacks = new LinkedList<>();
    public final Thread creatorThread = Thread.currentThread();
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so creating a promise on
     * a thread without one throws.
     */
    public final Handler handler = new Handler();

    private static final int PENDING = 0;
    private static final int FULFILLED = 1;

    public void resolve(Object value) {
        this.beforeResolve();
        this.state = FULFILLED;
        this.value = value;

        for (PromiseCallback callback : this.callbacks) {
            this.dispatch(callback, this.value);
        }

        // Clearing stops a later resolve from reposting callbacks already posted, though that
        // resolve still overwrites state and value.
        this.callbacks.clear();
    }

    public final void beforeResolve() {
    }

    // Callbacks run on the thread of the handler created with this promise.
    public final void dispatch(PromiseCallback callback, Object value) {
        Runnable deferred = callback.wrap(value);
        this.handler.post(deferred);
    }

    public static class UnhandledRejectionException extends RuntimeException {
        public UnhandledRejectionException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
