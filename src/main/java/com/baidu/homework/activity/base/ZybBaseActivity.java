package com.baidu.homework.activity.base;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.baidu.homework.common.ui.dialog.DialogUtil;

import helper.ActivityHelper;

/**
 * The base of the app's screens. Subclasses answer the window hooks (full screen, transparent or
 * immersive status bar with a placeholder, light status bar) and the base applies them when the
 * screen is created; it also holds the screen's {@link DialogUtil}, whose dialogs close with it.
 */
public class ZybBaseActivity extends AppCompatActivity {
    private final DialogUtil dialogUtil = new DialogUtil();
    private boolean swipeBackEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hooks are read once, after super.onCreate. Changing what they return later does not
        // affect this screen.
        if (isFullScreen() || isFullScreenEnabled()) {
            ActivityHelper.hideBars(this);
        }
        // Any one of the three transparency hooks makes the status bar translucent.
        if (enableImmersiveStatusBar() || isStatusBarTransparent() || isTransparentStatusBar()) {
            ActivityHelper.setTranslucentStatusBar(this);
        }
        if (enableLightStatusBar()) {
            ActivityHelper.setLightStatusBar(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs in onPostCreate, after the subclass's onCreate has set the content. Only the top
        // padding is replaced, by the status bar height.
        if (enableImmersiveStatusBar() && useStatusBarPlaceholder()) {
            View content = findViewById(android.R.id.content);
            content.setPadding(content.getPaddingLeft(), ActivityHelper.getStatusBarHeight(this),
                    content.getPaddingRight(), content.getPaddingBottom());
        }
    }

    @Override
    protected void onDestroy() {
        // Both kinds of dialog are dismissed before super.onDestroy, while the window still
        // exists.
        dialogUtil.dismissDialog();
        dialogUtil.dismiss();
        super.onDestroy();
    }

    /** The screen's content view, inflated from its layout. */
    public View createContentView(int layoutId) {
        // The layout is inflated with no parent, so the root's layout params from the XML are
        // dropped.
        return getLayoutInflater().inflate(layoutId, null);
    }

    public DialogUtil getDialogUtil() {
        return dialogUtil;
    }

    /** Content drawn under a transparent status bar. */
    public boolean useImmersiveStatusBar() {
        return false;
    }

    /** With an immersive status bar, whether the content starts below it. */
    public boolean useStatusBarPlaceholder() {
        return false;
    }

    /**
     * Subclasses may override either this or useImmersiveStatusBar; the base reads only this one.
     */
    public boolean enableImmersiveStatusBar() {
        return useImmersiveStatusBar();
    }

    /** Dark status bar icons. */
    public boolean enableLightStatusBar() {
        return false;
    }

    public boolean isStatusBarTransparent() {
        return false;
    }

    public boolean isTransparentStatusBar() {
        return false;
    }

    public boolean isFullScreen() {
        return false;
    }

    public boolean isFullScreenEnabled() {
        return false;
    }

    public boolean isTitleBarVisible() {
        return false;
    }

    /**
     * This is only stored and defaults to true; the base acts on it nowhere.
     */
    public boolean isSwipeBackEnabled() {
        return swipeBackEnabled;
    }

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    /** When not allowed, the window is secure: no screenshots or recordings of it. */
    public void setScreenshotAllowed(boolean allowed) {
        if (allowed) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void setFitsSystemWindow(boolean fits) {
        // false lets the content draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), fits);
    }
}
