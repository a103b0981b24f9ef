package com.lantatec.yzune.wakeupschedule.net;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.baidu.homework.common.net.Net;
import com.baidu.homework.common.net.NetError;
import com.baidu.homework.common.net.model.v1.common.InputBase;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * JUnit rule: starts the backend stand-in on a free loopback port (pointing the app's host setting
 * at it) and stops it after the test. {@link #call} sends a request through the app's Net and
 * waits, idling the main looper, for the listener it reaches.
 */
public class Backend extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        // A new server for each test.
        server = new BackendServer().start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The reply of one request: the parsed response, or the error. */
    public static class Reply<T> {
        public T response;
        public NetError error;
        /** Whether the listener ran on the main thread. */
        public boolean onMain;
        /**
         * Set last in each listener, so the wait sees the other fields already filled.
         */
        boolean done;
    }

    public static <T> Reply<T> call(InputBase input) throws InterruptedException {
        Context context = ApplicationProvider.getApplicationContext();
        Reply<T> reply = new Reply<>();
        Net.request(context, input, new Net.SuccessListener<T>() {
            @Override
            public void onResponse(T response) {
                reply.response = response;
                // Recorded because callers assert that replies are delivered on the main thread.
                reply.onMain = Looper.getMainLooper().isCurrentThread();
                reply.done = true;
            }
        }, new Net.ErrorListener() {
            @Override
            public void onErrorResponse(NetError error) {
                reply.error = error;
                reply.onMain = Looper.getMainLooper().isCurrentThread();
                reply.done = true;
            }
        });
        // Returns once either listener has run. Fails after 10 s otherwise.
        idleUntil(() -> reply.done);
        return reply;
    }

    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline, since the reply comes from a real socket.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no reply within 10 s");
            // Replies are posted to the main looper, so it must be idled. The short sleep gives
            // the network thread time.
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }
}
