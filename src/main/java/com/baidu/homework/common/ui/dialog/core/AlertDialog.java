/*
 * Shows an alert dialog whose title, message, custom view, outside-touch behaviour and key
 * handling are passed to an AlertController built with the dialog's window. Builder gathers
 * settings in AlertController.AlertParams and an optional DialogConfig. The create methods build
 * the dialog, give it the config, apply the params to its controller and copy over cancel and key
 * listeners. The show helpers then display the dialog and resize its window. show() does nothing
 * for a finishing or destroyed Activity; otherwise it applies the config's gravity and animation
 * and passes the controller and content view to the config.
 */
package com.baidu.homework.common.ui.dialog.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dradenor.lib.R;

public class AlertDialog extends Dialog implements DialogInterface {
    public AlertController controller;
    public Context context;
    public DialogConfig dialogConfig;

    /**
     * Only an Activity can count as destroyed here; an application or service context always
     * returns false, so show() goes ahead for those.
     */
    public final boolean isContextDestroyed(Context context) {
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    public void setCancelOnOutside(boolean cancel) {
        AlertController alertController = this.controller;
        if (alertController != null) {
            alertController.setCancelOnOutside(cancel);
        }
    }

    public void setMessage(CharSequence charSequence) {
        this.controller.setMessage(charSequence);
    }

    public void setDialogConfig(DialogConfig dialogConfig) {
        this.dialogConfig = dialogConfig;
    }

    public void setCustomView(View view) {
        this.controller.setCustomView(view);
    }

    public void setOutsideTouchEnabled(boolean enabled) {
        AlertController alertController = this.controller;
        if (alertController != null) {
            alertController.setOutsideTouchEnabled(enabled);
        }
    }

    public void setFullscreen(boolean fullscreen) {
        this.controller.fullscreen = fullscreen;
    }

    public AlertDialog(Context context) {
        this(context, R.style.common_alert_dialog_theme);
    }

    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The controller is built here, before onCreate, so the setters below can forward to it as
        // soon as the dialog exists.
        this.controller = new AlertController(context, this, getWindow());
        this.context = context;
    }

    /**
     * Any exception from the platform dismiss is printed rather than thrown, so callers can
     * dismiss without a try block.
     */
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The controller inflates and fills the dialog layout only at creation, so values set
        // earlier are held until this point.
        this.controller.installContent();
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The controller sees each key first; if it returns true the event is consumed and the
        // default Dialog handling, such as back-to-cancel, is skipped.
        if (this.controller.onKeyDown(keyCode, keyEvent)) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        if (this.controller.onKeyUp(keyCode, keyEvent)) {
            return true;
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    public void onStart() {
        super.onStart();
    }

    public void setTitle(CharSequence charSequence) {
        // The text goes both to the platform title and to the controller's own title view.
        super.setTitle(charSequence);
        this.controller.setTitle(charSequence);
    }

    public void show() {
        // Showing over a finishing or destroyed Activity is skipped, so the window is never added
        // to a dead Activity.
        if (!isContextDestroyed(this.context)) {
            super.show();
            DialogConfig dialogConfig2 = this.dialogConfig;
            if (dialogConfig2 != null) {
                Window window = getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                // Config gravity is applied first. The bottom case below overrides it and also
                // switches the window animation, but only if the controller already has a content
                // view.
                attributes.gravity = this.dialogConfig.gravity;
                if (dialogConfig2.isShowFromBottom() && this.controller.getContentView() != null) {
                    // 80 == Gravity.BOTTOM
                    attributes.gravity = 80;
                    attributes.windowAnimations = R.style.common_alert_dialog_theme_bottom_anim;
                }
                // Attributes are written back only after super.show(), because the window's layout
                // is set up during show and an earlier change could be replaced.
                window.setAttributes(attributes);
                AlertController alertController = this.controller;
                if (alertController != null) {
                    // The config's callback runs after the window is positioned, so it sees the
                    // final gravity.
                    this.dialogConfig.onShow(alertController, alertController.getContentView());
                }
            }
        }
    }

    public static class Builder {
        public DialogConfig config;
        /**
         * Every Builder setter writes into these params. Nothing touches a dialog until create or
         * createWithTheme.
         */
        public final AlertController.AlertParams params;

        public Builder(Context context) {
            this.params = new AlertController.AlertParams(context);
        }

        public Builder setTitle2(CharSequence charSequence) {
            AlertController.AlertParams alertParams = this.params;
            alertParams.title = charSequence;
            return this;
        }

        public Builder setPositiveButton(CharSequence charSequence, OnClickListener onClickListener) {
            AlertController.AlertParams alertParams = this.params;
            alertParams.positiveButtonText = charSequence;
            alertParams.positiveButtonListener = onClickListener;
            return this;
        }

        public Builder setNegativeButton(CharSequence charSequence, OnClickListener onClickListener) {
            AlertController.AlertParams alertParams = this.params;
            alertParams.negativeButtonText = charSequence;
            alertParams.negativeButtonListener = onClickListener;
            return this;
        }

        public Builder setMessage(CharSequence charSequence) {
            this.params.message = charSequence;
            return this;
        }

        public Builder setView(View view) {
            AlertController.AlertParams alertParams = this.params;
            alertParams.view = view;
            // A plain custom view clears any spacing flag that was set earlier, so the controller
            // lays it out without explicit spacing.
            alertParams.viewSpacingSpecified = false;
            return this;
        }

        public DialogConfig getConfig() {
            // The config is created lazily and kept, so repeated calls return the same instance
            // for the caller to change before create.
            if (this.config == null) {
                this.config = new DialogConfig();
            }
            return this.config;
        }

        public Builder setCancelable(boolean cancelable) {
            this.params.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            this.params.onCancelListener = onCancelListener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog alertDialog = new AlertDialog(this.params.context);
            DialogConfig dialogConfig = this.config;
            if (dialogConfig != null) {
                alertDialog.setDialogConfig(dialogConfig);
            }
            // The config may still be null here when neither getConfig nor setConfig was called.
            this.params.apply(alertDialog.controller, this.config);
            alertDialog.setCancelable(this.params.cancelable);
            alertDialog.setOnCancelListener(this.params.onCancelListener);
            OnKeyListener onKeyListener = this.params.onKeyListener;
            if (onKeyListener != null) {
                alertDialog.setOnKeyListener(onKeyListener);
            }
            return alertDialog;
        }

        public AlertDialog createWithTheme(int themeResId) {
            // This works like create(), but the dialog uses the given theme instead of the default
            // alert theme.
            AlertDialog alertDialog = new AlertDialog(this.params.context, themeResId);
            DialogConfig dialogConfig = this.config;
            if (dialogConfig != null) {
                alertDialog.setDialogConfig(dialogConfig);
            }
            this.params.apply(alertDialog.controller, this.config);
            alertDialog.setCancelable(this.params.cancelable);
            alertDialog.setOnCancelListener(this.params.onCancelListener);
            OnKeyListener onKeyListener = this.params.onKeyListener;
            if (onKeyListener != null) {
                alertDialog.setOnKeyListener(onKeyListener);
            }
            return alertDialog;
        }

        /**
         * A null theme means the default theme through create().
         */
        public AlertDialog showWithSize(int width, int height) {
            return showWithThemeAndSize(null, width, height);
        }

        public AlertDialog showWithThemeAndSize(Integer themeResId, int width, int height) {
            AlertDialog alertDialog;
            if (themeResId != null) {
                alertDialog = createWithTheme(themeResId.intValue());
            } else {
                alertDialog = create();
            }
            alertDialog.show();
            WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
            // A width of 0 means full width: showWithSize(0, 600) gives width MATCH_PARENT (-1)
            // and height 600. A height of 0 keeps whatever height the theme and window already
            // have.
            if (width == 0) {
                width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            attributes.width = width;
            if (height != 0) {
                attributes.height = height;
            }
            // The size is applied after show(), so it replaces the size set while the window was
            // being shown.
            alertDialog.getWindow().setAttributes(attributes);
            return alertDialog;
        }

        public Builder setConfig(DialogConfig dialogConfig) {
            this.config = dialogConfig;
            return this;
        }

        public AlertDialog show2() {
            AlertDialog create = create();
            create.show();
            WindowManager.LayoutParams attributes = create.getWindow().getAttributes();
            // The dialog always gets full screen width. Height is left as the theme gives it.
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            create.getWindow().setAttributes(attributes);
            return create;
        }

        public AlertDialog showWithTheme(Integer themeResId) {
            AlertDialog alertDialog;
            if (themeResId == null) {
                alertDialog = create();
            } else {
                alertDialog = createWithTheme(themeResId.intValue());
            }
            alertDialog.show();
            WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            alertDialog.getWindow().setAttributes(attributes);
            return alertDialog;
        }
    }
}
