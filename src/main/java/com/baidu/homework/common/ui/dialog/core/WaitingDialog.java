/*
 * Shows a transparent dialog with a waiting message, built from static helpers. Each helper adds
 * the next set of options and passes control to showWaitingWithButtons. isAttached records whether
 * the dialog's window is currently attached.
 */
package com.baidu.homework.common.ui.dialog.core;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dradenor.lib.R;

public class WaitingDialog extends android.app.AlertDialog implements DialogInterface {
    public CharSequence message;
    public boolean isAttached = false;

    public WaitingDialog(Context context) {
        this(context, R.style.common_alert_dialog_theme_transparent);
    }

    public static WaitingDialog showWaiting(Context context, CharSequence charSequence, CharSequence charSequence2) {
        return showWaitingWithCancel(context, charSequence, charSequence2, (OnCancelListener) null);
    }

    /**
     * A null listener means cancelling, if it were allowed, would notify no one.
     */
    public static WaitingDialog showWaitingWithCancel(Context context, CharSequence charSequence, CharSequence charSequence2, OnCancelListener onCancelListener) {
        return showWaitingWithButtons(context, charSequence, charSequence2, onCancelListener, (CharSequence) null, (CharSequence) null, (CharSequence) null, (OnClickListener) null);
    }

    /**
     * Any failure while building or showing is printed, not thrown. The caller then gets either
     * null or a dialog that was only partly set up.
     */
    public static WaitingDialog showWaitingWithButtons(Context context, CharSequence charSequence, CharSequence charSequence2, OnCancelListener onCancelListener, CharSequence charSequence3, CharSequence charSequence4, CharSequence charSequence5, OnClickListener onClickListener) {
        WaitingDialog waitingDialog = null;
        try {
            waitingDialog = new WaitingDialog(context);
            // show() must come first, because it runs onCreate and sets the layout. setMessage
            // looks up its TextView in that layout.
            waitingDialog.show();
            waitingDialog.setTitle(charSequence);
            waitingDialog.setMessage(charSequence2);
            waitingDialog.setOnCancelListener(onCancelListener);
            if (charSequence3 != null) {
                // The button ids are the DialogInterface constants: -1 positive, -2 negative, -3
                // neutral. A null label skips its button, and all buttons share one listener.
                waitingDialog.setButton(-1, charSequence3, onClickListener);
            }
            if (charSequence4 != null) {
                waitingDialog.setButton(-2, charSequence4, onClickListener);
            }
            if (charSequence5 != null) {
                waitingDialog.setButton(-3, charSequence5, onClickListener);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return waitingDialog;
    }

    public void dismiss() {
        super.dismiss();
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.isAttached = true;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.common_alert_dialog_waiting);
        // The dialog is made non-cancelable here, once the layout is set.
        setCancelable(false);
        TextView textView = (TextView) findViewById(R.id.iknow_alert_dialog_waiting_message);
        if (textView != null) {
            textView.setText(this.message);
        }
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.isAttached = false;
    }

    public void setMessage(CharSequence charSequence) {
        // A null or empty message is ignored, so an earlier message stays on screen.
        if (!TextUtils.isEmpty(charSequence)) {
            ((TextView) findViewById(R.id.iknow_alert_dialog_waiting_message)).setText(charSequence);
        }
    }

    public WaitingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
