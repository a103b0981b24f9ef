/*
 * Collects the parts of one dialog for a DialogUtil. Title, message, view, cancelability and
 * config go straight to an AlertDialog.Builder, while the button texts and the listener are held
 * until show(). show() then wires the buttons, registers the created dialog with its owner and
 * displays it.
 */
package com.baidu.homework.common.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.baidu.homework.common.ui.dialog.core.AlertDialog;
import com.baidu.homework.common.ui.dialog.core.DialogConfig;

/** Builds and shows one dialog of a {@link DialogUtil}. */
public class DialogBuilder {
    private final DialogUtil owner;
    private final AlertDialog.Builder builder;
    /**
     * Button texts and the listener are stored here rather than passed on at once, so
     * setButtonListener may be called before or after the button setters.
     */
    private CharSequence positive;
    private CharSequence negative;
    private DialogUtil.ButtonClickListener listener;

    DialogBuilder(DialogUtil owner, Activity activity) {
        this.owner = owner;
        this.builder = new AlertDialog.Builder(activity);
    }

    public DialogBuilder setTitle(CharSequence title) {
        builder.setTitle2(title);
        return this;
    }

    public DialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    /** The right button. */
    public DialogBuilder setPositiveButton(CharSequence text) {
        positive = text;
        return this;
    }

    /** The left button. */
    public DialogBuilder setNegativeButton(CharSequence text) {
        negative = text;
        return this;
    }

    public DialogBuilder setButtonListener(DialogUtil.ButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    public DialogBuilder setView(View view) {
        builder.setView(view);
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    /** Changes the dialog's content once it is shown. */
    public DialogBuilder applyCustomizer(DialogConfig config) {
        builder.setConfig(config);
        return this;
    }

    public AlertDialog show() {
        // A null text adds no button. The positive (right) button reports OnRightButtonClick and
        // the negative (left) one OnLeftButtonClick; with a null listener a click reports nothing.
        if (positive != null) {
            builder.setPositiveButton(positive, (d, which) -> {
                if (listener != null) listener.OnRightButtonClick();
            });
        }
        if (negative != null) {
            builder.setNegativeButton(negative, (d, which) -> {
                if (listener != null) listener.OnLeftButtonClick();
            });
        }
        AlertDialog dialog = builder.create();
        // The owner is told before the dialog appears. onShown dismisses whatever dialog it held
        // and keeps this one, so the owner tracks only the newest dialog.
        owner.onShown(dialog);
        dialog.show();
        return dialog;
    }
}
