/*
 * Shares a single OAID lookup among callers. requestOaid moves to the io executor, where
 * requestOaidInternal either answers from the cached result or queues the callback. A request seen
 * in state 0 sets state 1 and schedules initOaid on the work executor. The lookup answers through
 * onOaid, whose setResult caches the result, notifies the queue and clears it.
 */
package com.dradenor.oaid.impl;

import android.content.Context;

import com.dradenor.oaid.EmptyOaidResult;
import com.dradenor.oaid.OaidCallback;
import com.dradenor.oaid.OaidProvider;
import com.dradenor.oaid.OaidResult;

import executor.TaskExecutor;

import collection.CallbackList;

import java.util.Iterator;

public class OaidProviderProxy implements OaidProvider, OaidCallback {
    /**
     * Null until setResult runs, then returned to every caller that finds state 2.
     */
    private OaidResult result;
    // 0 = not started, 1 = loading, 2 = result available
    private int state;
    private final CallbackList callbacks;
    private final TaskExecutor ioExecutor;
    private final TaskExecutor workExecutor;

    public OaidProviderProxy(TaskExecutor taskExecutor, TaskExecutor taskExecutor2) {
        this.callbacks = new CallbackList();
        this.state = 0;
        this.ioExecutor = taskExecutor;
        this.workExecutor = taskExecutor2;
    }

    private boolean isReady(OaidResult oaidResult) {
        return false;
    }

    private void scheduleInit(final Context context) {
        this.workExecutor.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                initOaid(context);
            }
        });
    }

    private void initOaid(Context context) {
        // Saves an EmptyOaidResult to OaidStore before the real lookup is started.
        OaidStore.save(context, EmptyOaidResult.create(context));
        // Passes this proxy as the callback, so the lookup's answer arrives in onOaid.
        new OaidProviderImpl(this.ioExecutor).requestOaid(context, this);
    }

    private void requestOaidOnWorker(Context context, OaidCallback oaidCallback) {
        requestOaidInternal(context, oaidCallback);
    }

    private void setResult(OaidResult oaidResult) {
        this.result = oaidResult;
        this.state = 2;
        Iterator<OaidCallback> it = this.callbacks.iterator();
        while (it.hasNext()) {
            OaidCallback next = it.next();
            OaidResult oaidResult2 = this.result;
            next.onOaid(oaidResult2);
        }
        // Clearing after the loop notifies each queued callback once; later callers take the
        // state-2 path instead.
        this.callbacks.clear();
    }

    private void requestOaidInternal(Context context, OaidCallback oaidCallback) {
        // Example: the first call sees 0, queues its callback, sets 1 and schedules the lookup. A
        // call made during loading sees 1 and only queues. A call made after setResult sees 2 and
        // is answered at once.
        int i = this.state;
        if (i == 2) {
            oaidCallback.onOaid(this.result);
            return;
        }
        this.callbacks.add(oaidCallback);
        if (i == 0) {
            this.state = 1;
            scheduleInit(context);
        }
    }

    @Override // com.dradenor.oaid.OaidCallback
    public void onOaid(OaidResult oaidResult) {
        if (isReady(oaidResult)) {
            PermissionStatistics.record(PermissionStatistics.PermissionStep.OAID_REQUEST_FIRST);
            throw null;
        }
        setResult(oaidResult);
    }

    @Override // com.dradenor.oaid.OaidProvider
    public void requestOaid(final Context context, final OaidCallback oaidCallback) {
        this.ioExecutor.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                requestOaidOnWorker(context, oaidCallback);
            }
        });
    }

    @Override // com.dradenor.router.IServiceProvider
    public void init(Context context) {
    }
}
