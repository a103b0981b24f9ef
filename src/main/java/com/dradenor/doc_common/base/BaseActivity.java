/*
 * Base screen class that turns on an immersive status bar with a placeholder. It gives subclasses
 * two helpers: one colors the status bar only when the bar is not translucent, and one reports the
 * bar's height in dp.
 */
package com.dradenor.doc_common.base;

import display.DensityUtil;

import helper.ActivityHelper;

import android.graphics.Color;

import androidx.compose.runtime.internal.StabilityInferred;

import com.baidu.homework.activity.base.ZybBaseActivity;

@StabilityInferred(parameters = 0)
public class BaseActivity extends ZybBaseActivity {
    @Override
    public boolean useImmersiveStatusBar() {
        return true;
    }

    @Override
    public boolean useStatusBarPlaceholder() {
        return true;
    }

    /**
     * 状态栏未透明时，默认设置为#88888888
     */
    protected final void applyTranslucentStatusBar() {
        // Paints only an opaque bar, so a bar that is already translucent keeps its current look.
        if (!ActivityHelper.isStatusBarTranslucent(this)) {
            ActivityHelper.setStatusBarColor(this, Color.parseColor("#88888888"));
        }
    }

    /**
     * 状态栏高度，单位dp
     */
    protected final int getStatusBarHeight() {
        // Reads the height in pixels and converts it through the screen density, so the same bar
        // gives different dp values on different densities.
        return DensityUtil.pxToDp(this, ActivityHelper.getStatusBarHeightPx(this));
    }
}
