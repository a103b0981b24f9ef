package com.baidu.homework.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.baidu.homework.common.ui.dialog.core.AlertDialog;
import com.baidu.homework.common.ui.dialog.core.WaitingDialog;

import toast.ToastUtils;

/**
 * The common dialogs of one screen: an alert with a left (negative) and a right (positive) button,
 * a custom-view dialog and a waiting dialog. It keeps the one alert and the one waiting dialog it
 * shows, so that the screen can close them.
 */
public class DialogUtil {

    /** The result of an alert's buttons. */
    public interface ButtonClickListener {
        void OnLeftButtonClick();

        void OnRightButtonClick();
    }

    private Dialog dialog;
    private WaitingDialog waitingDialog;

    public static void showToast(CharSequence text) {
        ToastUtils.show(text);
    }

    /** An alert with a title, a message and two buttons; a button dismisses it, then reports. */
    public AlertDialog showDialog(Activity activity, CharSequence title, CharSequence leftButton,
                                  CharSequence rightButton, ButtonClickListener listener, CharSequence message) {
        // The left button is the negative one and the right button the positive one. Either is
        // left out when its text is null.
        return createBuilder(activity).setTitle(title).setMessage(message)
                .setNegativeButton(leftButton).setPositiveButton(rightButton)
                .setButtonListener(listener).show();
    }

    /** A builder of an alert with title, message and buttons. */
    public DialogBuilder createBuilder(Activity activity) {
        return new DialogBuilder(this, activity);
    }

    /** A builder of a dialog that shows the view given to it. */
    public DialogBuilder createCustomBuilder(Activity activity) {
        // Builds the same kind of builder as createBuilder. The view is given through setView.
        return new DialogBuilder(this, activity);
    }

    /**
     * Called by DialogBuilder.show before the new dialog is shown. The earlier one is dismissed,
     * so at most one dialog is tracked.
     */
    void onShown(Dialog shown) {
        dismissDialog();
        dialog = shown;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so that a second call, or isShowing, does not act on a dismissed dialog.
            dialog = null;
        }
    }

    /** Closes the alert or custom dialog. */
    public void close() {
        dismissDialog();
    }

    /** Shows the waiting dialog with this message; cancelable lets the back key close it. */
    public void show(Activity activity, CharSequence message, boolean cancelable) {
        // A second call while one is waiting only changes its message. The cancelable flag of that
        // call is not applied.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.setMessage(message);
            return;
        }
        waitingDialog = WaitingDialog.showWaiting(activity, null, message);
        // When showWaiting gives null, nothing is tracked and isWaitingDialogShowing stays false.
        if (waitingDialog != null) {
            waitingDialog.setCancelable(cancelable);
        }
    }

    public boolean isWaitingDialogShowing() {
        return waitingDialog != null && waitingDialog.isShowing();
    }

    /** Closes the waiting dialog. */
    public void dismiss() {
        if (waitingDialog != null) {
            try {
                waitingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window was already gone with its activity.
            }
            // Cleared even when dismiss threw, so the next show creates a new dialog.
            waitingDialog = null;
        }
    }
}
