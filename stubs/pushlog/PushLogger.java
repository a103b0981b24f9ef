package pushlog;

import android.util.Log;

/** Stand-in for the push SDK's logger: writes to the log under the tag "Push". */
public final class PushLogger {
    private PushLogger() {
    }

    public static void log(String message) {
        Log.d("Push", message);
    }
}
