package helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.baidu.homework.common.ui.dialog.core.WaitingDialog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import display.DensityUtil;

/** Status bar and system bar settings of an activity's window. */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    /** The status bar height in px. */
    public static int getStatusBarHeight(Context context) {
        // Same value as getStatusBarHeightPx; both come from DensityUtil.
        return DensityUtil.getStatusBarHeight(context);
    }

    public static int getStatusBarHeightPx(Context context) {
        return DensityUtil.getStatusBarHeight(context);
    }

    public static View getRootView(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /** Light status bar icons cannot be asked for before API 23; this app starts at 24. */
    public static boolean isStatusBarLightSupported(Context context) {
        return true;
    }

    /** Whether the window draws behind a transparent status bar. */
    public static boolean isStatusBarTranslucent(Activity activity) {
        // Only the exact color 0 counts; a half-transparent color returns false.
        return activity.getWindow().getStatusBarColor() == Color.TRANSPARENT;
    }

    /** Dark icons on a light status bar; true when set. */
    public static boolean setLightStatusBar(Activity activity) {
        // A "light" status bar appearance means dark icons. This always returns true.
        controller(activity).setAppearanceLightStatusBars(true);
        return true;
    }

    /** Light icons on a dark status bar. */
    public static boolean setDarkStatusBar(Activity activity) {
        controller(activity).setAppearanceLightStatusBars(false);
        return true;
    }

    public static void setDarkStatusBarText(Activity activity) {
        // Dark text is the light appearance, so this is the same as setLightStatusBar.
        setLightStatusBar(activity);
    }

    public static void setStatusBarLight(Activity activity) {
        setLightStatusBar(activity);
    }

    /**
     * Same as setDarkStatusBar: light icons.
     */
    public static void setStatusBarDark(Activity activity) {
        setDarkStatusBar(activity);
    }

    /** Content under a transparent status bar. */
    public static void setTranslucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // With decor fitting off, content draws under the bars, and the page must pad for the
        // status bar itself.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setStatusBarColorDarkWithTransparent(Activity activity) {
        setTranslucentStatusBar(activity);
        setLightStatusBar(activity);
    }

    public static void setStatusBarColorWhiteWithTransparent(Activity activity) {
        setTranslucentStatusBar(activity);
        setDarkStatusBar(activity);
    }

    public static void hideBars(Activity activity) {
        hideBars(activity.getWindow());
    }

    /** The system bars hidden until swiped in. */
    public static void hideBars(Window window) {
        WindowInsetsControllerCompat c = WindowCompat.getInsetsController(window, window.getDecorView());
        // Bars swiped in show for a while, then hide again on their own.
        c.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        c.hide(WindowInsetsCompat.Type.systemBars());
    }

    public static void showBars(Activity activity) {
        // The swipe behavior set by hideBars stays on the window.
        controller(activity).show(WindowInsetsCompat.Type.systemBars());
    }

    public static void enterFullScreen(Activity activity) {
        hideBars(activity);
    }

    public static void exitFullScreen(Activity activity) {
        showBars(activity);
    }

    public static void enterImmersive(Activity activity) {
        hideBars(activity);
    }

    public static void exitImmersive(Activity activity) {
        showBars(activity);
    }

    /**
     * Weak keys drop an entry when its activity is collected. The weak value keeps the dialog,
     * which holds the activity, from keeping its own key alive. The map is unsynchronized, so use
     * it from the main thread.
     */
    private static final Map<Activity, WeakReference<WaitingDialog>> loading = new WeakHashMap<>();

    /** Shows the activity's waiting dialog, until {@link #hideLoading}. */
    public static void showLoading(Activity activity) {
        WeakReference<WaitingDialog> shownRef = loading.get(activity);
        WaitingDialog shown = shownRef != null ? shownRef.get() : null;
        // A second call while the dialog is showing does nothing, so one hideLoading dismisses it.
        if (shown != null && shown.isShowing()) {
            return;
        }
        WaitingDialog dialog = WaitingDialog.showWaiting(activity, null, null);
        // When showWaiting gives null nothing is stored, and hideLoading then does nothing.
        if (dialog != null) {
            loading.put(activity, new WeakReference<>(dialog));
        }
    }

    public static void hideLoading(Activity activity) {
        // Removed even when the dialog is already gone, so no stale entry is left.
        WeakReference<WaitingDialog> ref = loading.remove(activity);
        WaitingDialog dialog = ref != null ? ref.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The page select's status bar mode (its screen asks for it as it opens): dark icons over the light
     * page; hideExportDialog turns them back to light.
     */
    public static void showExportDialog(Activity activity) {
        setLightStatusBar(activity);
    }

    public static void hideExportDialog(Activity activity) {
        setDarkStatusBar(activity);
    }

    private static WindowInsetsControllerCompat controller(Activity activity) {
        Window window = activity.getWindow();
        return WindowCompat.getInsetsController(window, window.getDecorView());
    }
}
