package com.lantatec.yzune.wakeupschedule;

import android.graphics.BitmapFactory;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Test set-up, not app code. Robolectric's native graphics library fills its table of Java classes (FileDescriptor,
 * the nio buffers) on first use, under a pthread_once, reading a JNIEnv that every caller first writes to one shared
 * global. When two threads decode their first pictures at once (an image loader's workers, the main thread), one
 * finds those classes through the other thread's JNIEnv: the test JVM aborts ("JniConstants: Class not found:
 * java/nio/FloatBuffer") or hangs short of a safepoint. Decoding once on the test's own thread before the
 * application starts (tests drawing natively) fills the table while nothing else runs.
 */
public class NativeGraphicsWarmUp implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Only tests that draw natively load the native library, so the others skip this.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) return;
        // Loads the native runtime now, before any application code can start a decode of its own.
        DefaultNativeRuntimeLoader.injectAndLoad();
        try (FileInputStream empty = new FileInputStream("/dev/null")) {
            // /dev/null holds no image, so nothing is decoded, but the call still fills the class
            // table. This needs a system with /dev/null.
            BitmapFactory.decodeFileDescriptor(empty.getFD());
        } catch (IOException e) {
            // Setup fails outright rather than going on without the warm-up.
            throw new IllegalStateException(e);
        }
    }
}
