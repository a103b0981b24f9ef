package com.baidu.homework.common.ui.dialog.core;

import android.view.Gravity;
import android.view.View;

/**
 * How an {@link AlertDialog} is placed and what it changes on its content once shown. Subclasses
 * change the content in {@link #customModify}.
 */
public class DialogConfig {
    public int gravity = Gravity.CENTER;
    public boolean showFromBottom;

    public boolean isShowFromBottom() {
        return showFromBottom;
    }

    /** Called once the dialog is shown, with its content view. */
    public void onShow(AlertController controller, View contentView) {
        // Runs after the dialog is shown with its content installed, so customModify can find and
        // change the views in it.
        customModify(controller, contentView);
    }

    /**
     * Does nothing here. Subclasses change the content.
     */
    public void customModify(AlertController controller, View contentView) {
    }
}
