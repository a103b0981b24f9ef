/*
 * Holds the texts, custom view and button listeners of one dialog and builds its views from them
 * in installContent. Before installContent the setters only store values; after it, setTitle and
 * setMessage also update the shown text view, while the custom view and buttons are read only at
 * install time. AlertParams carries a builder's values into a controller through apply. Any button
 * click dismisses the dialog before its listener runs.
 */
package com.baidu.homework.common.ui.dialog.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradenor.lib.R;

/**
 * The content of an {@link AlertDialog}: title, message, a custom view and two buttons
 * (negative on the left, positive on the right) in the layout common_alert_dialog. Values set
 * before the content is installed are kept and applied by {@link #installContent()}.
 */
public class AlertController {
    /**
     * Read only by installContent, so it must be set before that call to make the window fill the
     * screen.
     */
    public boolean fullscreen;

    private final Context context;
    private final DialogInterface dialog;
    private final Window window;

    private CharSequence title;
    private CharSequence message;
    private View customView;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private View contentView;
    private TextView titleView;
    private TextView messageView;

    public AlertController(Context context, DialogInterface dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
    }

    /**
     * Has an effect only when the dialog interface is a Dialog; otherwise nothing changes.
     */
    public void setCancelOnOutside(boolean cancel) {
        if (dialog instanceof Dialog) {
            ((Dialog) dialog).setCanceledOnTouchOutside(cancel);
        }
    }

    /** When enabled, touches outside the dialog reach the window behind it. */
    public void setOutsideTouchEnabled(boolean enabled) {
        if (enabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        // titleView is null until installContent runs; until then the title is only stored, and
        // installContent binds it.
        if (titleView != null) {
            bindText(titleView, title);
        }
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            bindText(messageView, message);
        }
    }

    public void setCustomView(View view) {
        this.customView = view;
    }

    /** which is {@link DialogInterface#BUTTON_POSITIVE} or {@link DialogInterface#BUTTON_NEGATIVE}. */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        // Any other value of which is ignored. A later call for the same button replaces both its
        // text and its listener.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            positiveText = text;
            positiveListener = listener;
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            negativeText = text;
            negativeListener = listener;
        }
    }

    public View getContentView() {
        return contentView;
    }

    public void installContent() {
        // Each call inflates a new view with no parent and makes it the window's content, so views
        // found by an earlier call are replaced.
        contentView = LayoutInflater.from(context).inflate(R.layout.common_alert_dialog, null);
        window.setContentView(contentView);
        if (fullscreen) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        titleView = contentView.findViewById(R.id.iknow_alert_dialog_title_text);
        messageView = contentView.findViewById(R.id.iknow_alert_dialog_content_message);
        bindText(titleView, title);
        bindText(messageView, message);
        FrameLayout custom = contentView.findViewById(R.id.iknow_alert_dialog_custom_content);
        if (customView != null) {
            // A view can have only one parent, so the custom view is detached from any earlier one
            // before being added. The custom frame is made visible only when there is a view.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            custom.addView(customView);
            custom.setVisibility(View.VISIBLE);
        }
        // button2 takes the negative (left) button and button1 the positive (right). A button with
        // empty text is hidden but still gets its click handler.
        bindButton(contentView.findViewById(R.id.iknow_alert_dialog_button2), negativeText,
                negativeListener, DialogInterface.BUTTON_NEGATIVE);
        bindButton(contentView.findViewById(R.id.iknow_alert_dialog_button1), positiveText,
                positiveListener, DialogInterface.BUTTON_POSITIVE);
        // The panel stays only if at least one button text is non-empty; e.g. a positive text of
        // "" and no negative text hides it.
        boolean hasButtons = !TextUtils.isEmpty(positiveText) || !TextUtils.isEmpty(negativeText);
        contentView.findViewById(R.id.iknow_alert_dialog_button_panel).setVisibility(hasButtons ? View.VISIBLE : View.GONE);
    }

    /** Keys go to the dialog's own handling. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    private static void bindText(TextView view, CharSequence text) {
        view.setText(text);
        // Null or empty text hides the view with GONE, so it takes no space in the layout.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** A button click dismisses the dialog and then tells its listener. */
    private void bindButton(TextView button, CharSequence text, DialogInterface.OnClickListener listener, int which) {
        bindText(button, text);
        button.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs; with a null listener the button
            // only closes the dialog.
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(dialog, which);
            }
        });
    }

    /** What an {@link AlertDialog.Builder} collects before it creates the dialog. */
    public static class AlertParams {
        public final Context context;
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public View view;
        public boolean viewSpacingSpecified;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnKeyListener onKeyListener;

        public AlertParams(Context context) {
            this.context = context;
        }

        /**
         * Copies only non-null values, so the controller keeps whatever it had for any field left
         * null. A button is set only when its text is non-null, together with its listener, which
         * may be null.
         */
        public void apply(AlertController controller, DialogConfig config) {
            if (title != null) {
                controller.setTitle(title);
            }
            if (message != null) {
                controller.setMessage(message);
            }
            if (view != null) {
                controller.setCustomView(view);
            }
            if (positiveButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonListener);
            }
            if (negativeButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener);
            }
        }
    }
}
