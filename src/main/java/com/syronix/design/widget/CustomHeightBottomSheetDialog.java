/*
 * Wraps a Material bottom sheet dialog so the sheet's layout height and collapsed peek height can
 * be constrained. Setter values are only stored until onCreate marks the dialog initialized; after
 * that each setter applies its value at once. The sheet view is looked up by the Material
 * design_bottom_sheet id through the window field, and its behavior is cached on first lookup.
 * When the window gains focus, the sheet's measured height is fed to both setters. While attached
 * to a window, the receiver field is registered for one action, and it is unregistered on detach.
 */
package com.syronix.design.widget;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import appcontext.AppContextHolder;

import util.ImmersiveWindowHelper;

/**
 * 约束BottomDialog的高度和折叠高度
 */
public class CustomHeightBottomSheetDialog extends BottomSheetDialog {
    public BottomSheetBehavior behavior;
    public View bottomSheetView;
    public int customHeight;
    public int peekHeight;
    public boolean initialized;

    public Window window;

    /**
     * Returns the cached behavior, or finds the sheet view through the window field and caches
     * both; when the view is missing it returns null and leaves the field unset, so the next call
     * looks again.
     */
    public BottomSheetBehavior getBehavior() {
        if (null != behavior) {
            return behavior;
        }

        bottomSheetView = window.findViewById(R.id.design_bottom_sheet);
        if (null == bottomSheetView) {
            return null;
        }

        behavior = BottomSheetBehavior.from(bottomSheetView);
        return behavior;
    }

    public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;

    /**
     * 设置自定义的高度限制
     */
    public void setCustomHeight(int customHeight) {
        this.customHeight = customHeight;
        // Before onCreate the value is only stored.
        if(initialized) {
            applyCustomHeight();
        }
    }

    private void applyCustomHeight() {
        // Zero or negative heights are ignored, so the sheet keeps its current layout height.
        if (0 >= customHeight) {
            return;
        }

        if (null == window) {
            return;
        }

        View bottomSheet = window.findViewById(R.id.design_bottom_sheet);
        if (null == bottomSheet) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        // Layout params heights are in pixels, and setLayoutParams asks for a new layout pass.
        layoutParams.height = customHeight;
        bottomSheet.setLayoutParams(layoutParams);
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
        if(initialized) {
            applyPeekHeight();
        }
    }

    private void applyPeekHeight() {
        if (0 >= peekHeight) {
            return;
        }

        // getBehavior fills the behavior field, which is why the next line can read the field
        // directly.
        if (null != getBehavior()) {
            behavior.setPeekHeight(peekHeight);
        }
    }

    private void attachBottomSheetCallback() {
        if (null != getBehavior()) {
            behavior.setBottomSheetCallback(bottomSheetCallback);
        }
    }

    protected CustomHeightBottomSheetDialog() {
        super(null);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set after super.onCreate so that later setter calls apply their values
        // immediately.
        initialized = true;
        attachBottomSheetCallback();

        ImmersiveWindowHelper.setImmersive(getWindow());
    }

    public IntentFilter intentFilter;
    public BroadcastReceiver receiver;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppContextHolder.ensureInitialized();

        intentFilter = new IntentFilter("action_state_changed_intent");
        // Registers whatever receiver the field holds, each time the dialog is attached.
        getContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppContextHolder.ensureInitialized();
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            // Clearing the field means a second detach skips unregistering.
            receiver = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (null == window) {
                return;
            }
            View bottomSheet = window.findViewById(R.id.design_bottom_sheet);
            if (null == bottomSheet) {
                return;
            }
            // If the sheet measures 600 pixels, both the peek height and the layout height become
            // 600, so the collapsed sheet is as tall as the expanded one.
            int height = bottomSheet.getMeasuredHeight();
            setPeekHeight(height);
            setCustomHeight(height);
        }
    }

}
