/*
 * Shows a configurable dialog whose title, content, buttons, close icon and optional looping
 * Lottie animation are set through public fields or chained setters before display. onCreate reads
 * those fields once, makes visible only the views that have something to show, and binds up to two
 * horizontal and three vertical buttons to fixed slots in the layout. The close icon and every
 * button dismiss the dialog; a button then runs its own listener. No other method here reads the
 * fields, so values changed after onCreate has run do not affect the views.
 */
package com.dx.common.ui.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.dx.common.ui.R;
import com.dx.common.ui.widget.SecureLottieAnimationView;

import java.util.ArrayList;
import java.util.List;

import display.DensityUtil;
import util.ViewUtils;

public class CommonDialog extends Dialog {

    public String title;
    public String content;

    /**
     * Color.WHITE acts as the no-override marker; any other value is passed to
     * ContextCompat.getColor, so it must be a color resource id, not a color value.
     */
    public int contentColor = Color.WHITE;

    public Spanned spannedContent;

    public boolean cancelable = false;
    public boolean canceledOnTouchOutside = false;

    /**
     * Dialog width in dp, also reused as the width of the Lottie view.
     */
    public int widthDp = 288;
    /**
     * When positive, the window is pinned to the top and shifted down by this many dp; zero or
     * negative keeps the default gravity.
     */
    public int topOffset;


    /**
     * Only the first two entries are shown, in the left then right slot; addButton appends here.
     */
    public List<DialogButton> horizontalButtons;

    /**
     * Only the first three entries are shown, in the top, center and bottom slots; no setter here
     * fills this list.
     */
    public List<DialogButton> verticalButtons;

    public boolean showCloseButton;

    public boolean lottieAssetEnabled;
    public String imageAssetsFolder;
    public String lottieAssetName;

    /**
     * Width divided by height; the Lottie view height is the pixel width divided by this, so it
     * must be nonzero whenever either Lottie flag is on.
     */
    public float lottieAspectRatio;

    public String lottieUrl;
    public boolean lottieUrlEnabled;


    public CommonDialog(Context context) {
        super(context);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog);
        // The flags are applied here, not in the setters, so setDismissOnBack and
        // setDismissOnOutsideTouch take effect only if called before the dialog is created.
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(cancelable);

        Window window = getWindow();
        if (window != null) {
            if (topOffset > 0) {
                window.setGravity(Gravity.TOP);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.y = DensityUtil.dp2px(getContext(), topOffset);
                window.setAttributes(layoutParams);
            }
            // Replaces the default window background so only the root view's own shape is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View rootView = findViewById(R.id.rootView);

        ViewUtils.setRoundCorner(rootView, 16);


        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // Width comes from widthDp, 288 dp unless the field is changed.
        layoutParams.width = DensityUtil.dp2px(getContext(), widthDp);

        rootView.setLayoutParams(layoutParams);




        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = findViewById(R.id.title);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            TextView tvContent = findViewById(R.id.content);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);

            if (contentColor != Color.WHITE) {
                tvContent.setTextColor(ContextCompat.getColor(getContext(), contentColor));
            }
        }

        // If both content and spannedContent are set, the spanned text is written second into the
        // same view and replaces the plain text.
        if (!TextUtils.isEmpty(spannedContent)) {
            TextView tvContent = findViewById(R.id.content);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(spannedContent);

            if (contentColor != Color.WHITE) {
                tvContent.setTextColor(ContextCompat.getColor(getContext(), contentColor));
            }
        }


        if (showCloseButton) {
            ImageView ivClose = findViewById(R.id.closeImage);
            ivClose.setVisibility(View.VISIBLE);

            // The close icon only dismisses; no button listener runs.
            ivClose.setOnClickListener(this::onCloseClick);
        }

        if (horizontalButtons != null && !horizontalButtons.isEmpty()) {
            for (int i = 0, j = horizontalButtons.size(); i < j; i++) {
                DialogButton button = horizontalButtons.get(i);

                switch (i) {
                    case 0:
                        TextView tvLeft = findViewById(R.id.leftButton);
                        bindButton(tvLeft, button);
                        break;
                    case 1:
                        TextView tvRight = findViewById(R.id.rightButton);
                        bindButton(tvRight, button);
                        break;
                    default:
                        break;
                }

            }
        }

        if (verticalButtons != null && !verticalButtons.isEmpty()) {
            for (int i = 0, j = verticalButtons.size(); i < j; i++) {
                DialogButton button = verticalButtons.get(i);

                switch (i) {
                    case 0:
                        TextView tvTop = findViewById(R.id.topButton);
                        bindButton(tvTop, button);
                        break;
                    case 1:
                        TextView tvCenter = findViewById(R.id.centerButton);
                        bindButton(tvCenter, button);
                        break;
                    case 2:
                        TextView tvBottom = findViewById(R.id.bottomButton);
                        bindButton(tvBottom, button);
                        break;
                    default:
                        break;
                }

            }
        }


        // Both flags may be on; the asset and the URL then load independently into the same view,
        // and whichever listener fires last sets the composition shown.
        if (lottieAssetEnabled || lottieUrlEnabled) {
            SecureLottieAnimationView ivLottie = findViewById(R.id.lottieView);


            int width = DensityUtil.dp2px(getContext(), widthDp);
            ViewGroup.LayoutParams lp = ivLottie.getLayoutParams();
            lp.width = width;
            // Example: if dp2px yields 576 px and the ratio is 1.5, the height becomes 384 px,
            // truncated by the int cast.
            lp.height = (int) (width / lottieAspectRatio);

            ivLottie.setLayoutParams(lp);


            if (lottieAssetEnabled) {
                // Loading is asynchronous; the listener runs only when parsing succeeds.
                LottieCompositionFactory.fromAsset(getContext(), lottieAssetName)
                        .addListener(composition -> playLottieWithFolder(ivLottie, composition));
            }

            if (lottieUrlEnabled) {
                LottieCompositionFactory.fromUrl(getContext(), lottieUrl)
                        .addListener(composition -> playLottie(ivLottie, composition));
            }
        }

    }


    @Override
    public void show() {
        // Any exception from super.show() is printed and swallowed, so callers get no failure
        // signal.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public CommonDialog setDismissOnBack(boolean value) {
        this.cancelable = value;
        return this;
    }

    public CommonDialog setDismissOnOutsideTouch(boolean value) {
        this.canceledOnTouchOutside = value;
        return this;
    }

    public CommonDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public CommonDialog setContentSpanned(Spanned spanned) {
        this.spannedContent = spanned;
        return this;
    }


    public CommonDialog setContentColor(int color) {
        this.contentColor = color;
        return this;
    }

    /**
     * Creates the list on first use; buttons fill the left then right slot in call order.
     */
    public CommonDialog addButton(String title, View.OnClickListener onClickListener) {

        if (horizontalButtons == null) {
            horizontalButtons = new ArrayList<>();
        }

        DialogButton button = new DialogButton(title, onClickListener);
        horizontalButtons.add(button);

        return this;
    }


    public final void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Dismisses first, so the listener runs on an already dismissed dialog; a null listener would
     * throw only after the dismissal.
     */
    public final void onButtonClicked(DialogButton button, View view) {
        dismiss();
        DialogButton.getListener(button).onClick(view);
    }

    public final void bindButton(TextView textView, DialogButton button) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(DialogButton.getText(button));
        textView.setOnClickListener(v -> onButtonClicked(button, v));
    }

    public static class DialogButton {
        public final String text;
        public final View.OnClickListener listener;

        public DialogButton(String text, View.OnClickListener l) {
            this.text = text;
            this.listener = l;
        }

        public static String getText(DialogButton button) {
            return button.text;
        }

        public static View.OnClickListener getListener(DialogButton button) {
            return button.listener;
        }
    }


    /**
     * Loops forever, restarting from the first frame; it is static because it needs no dialog
     * state.
     */
    public static void playLottie(SecureLottieAnimationView view, LottieComposition composition) {
        view.setRepeatCount(ValueAnimator.INFINITE);
        view.setRepeatMode(ValueAnimator.RESTART);
        view.setComposition(composition);
        view.playAnimation();
    }

    public final void playLottieWithFolder(SecureLottieAnimationView view, LottieComposition composition) {
        view.setRepeatCount(ValueAnimator.INFINITE);
        view.setRepeatMode(ValueAnimator.RESTART);
        view.setComposition(composition);
        // Asset-based animations also get imageAssetsFolder, so images the animation refers to are
        // looked up in that assets subfolder.
        view.setImageAssetsFolder(imageAssetsFolder);
        view.playAnimation();
    }
}
