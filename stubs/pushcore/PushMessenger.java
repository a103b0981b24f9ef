package pushcore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the push SDK's core (the vendor push service can't be had here). It hands what the
 * vendor entry points receive to the app as broadcasts inside its own package: a callback as
 * {@link #ACTION_CALLBACK} with the callback's name in {@link #EXTRA_METHOD} and the entry point's
 * extras, an event as {@link #ACTION_EVENT} with the event's bundle. No SDK version restricts it.
 */
public final class PushMessenger {
    public static final String ACTION_CALLBACK = "com.baidu.techain.push.CALLBACK";
    public static final String ACTION_EVENT = "com.baidu.techain.push.EVENT";
    public static final String EXTRA_METHOD = "method";
    public static final String SDK_VERSION = "1.0";

    private PushMessenger() {
    }

    /** The installed push SDK's package and version: none here. */
    public static String[] getPkgVersionInfo(Context context) {
        return new String[]{"", ""};
    }

    public static boolean isPkgVersionAllowed(Context context, String[] pkgVersionInfo) {
        return true;
    }

    public static String getSdkVersion(Context context, int channelType) {
        return SDK_VERSION;
    }

    public static void dispatchCallback(Context context, String method, Intent data) {
        Intent intent = new Intent(ACTION_CALLBACK).setPackage(context.getPackageName());
        intent.putExtras(data);
        intent.putExtra(EXTRA_METHOD, method);
        context.sendBroadcast(intent);
    }

    public static void sendEvent(Context context, Bundle event) {
        context.sendBroadcast(new Intent(ACTION_EVENT).setPackage(context.getPackageName()).putExtras(event));
    }
}
