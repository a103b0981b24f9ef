/*
 * Runs the phone-number step of an SMS login and returns a result code to whatever started it. The
 * user types a number, must tick the agreement box (or confirm the privacy dialog), and then
 * login() asks the server for a TokenLoginToken, with the form locked and a spinner shown. A
 * non-null token opens VerificationCodeLoginActivity for result. onActivityResult turns the codes
 * it matches into finishWithSuccess (result 13). The skip button finishes with 14 instead. Intent
 * extras decide whether the skip button or the back button is shown.
 */
package com.lantatec.yzune.wakeupschedule.aaa.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.WindowInsetsControllerCompat;

import com.baidu.homework.common.net.NetError;
import com.baidu.homework.common.net.Net;
import com.lantatec.yzune.wakeupschedule.R;
import com.baidu.homework.activity.base.ZybBaseActivity;
import com.lantatec.yzune.wakeupschedule.chooser.utils.AgreementUtils;
import com.lantatec.yzune.wakeupschedule.chooser.utils.DialogUtils;
import com.lantatec.yzune.wakeupschedule.chooser.utils.PhoneUtils;
import com.lantatec.yzune.wakeupschedule.chooser.utils.UserInfoStore;
import com.lantatec.yzune.wakeupschedule.aaa.widget.PhoneTextWatcher;
import com.lantatec.yzune.wakeupschedule.aaa.widget.TextStyler;
import com.lantatec.yzune.wakeupschedule.aaa.widget.stateview.StateImageView;
import com.lantatec.yzune.wakeupschedule.aaa.widget.stateview.StateLinearLayout;
import com.lantatec.yzune.wakeupschedule.aaa.widget.stateview.StateTextView;
import com.lantatec.yzune.wakeupschedule.aaa.v1.TokenLoginToken;

import exit.ExitHelper;

import keyboard.KeyboardUtils;

import display.DensityUtil;

import tracking.EventTracker;

import toast.ToastUtils;

/**
 * Activity holding the form, the loading spinner and the routing of sub-screen results, as
 * described above.
 */
public class LoginActivity extends ZybBaseActivity implements View.OnClickListener {
    /**
     * Request code 0x12 (18) used when launching the verification-code screen; onActivityResult
     * matches it against that screen's result 20.
     */
    private static final int REQUEST_CODE_VERIFICATION_CODE = 0x12;
    /**
     * Extra read by readIntentExtras; missing means false, so the back button is shown.
     */
    private static final String EXTRA_IS_SHOW_SKIP_VIEW = "INPUT_IS_SHOW_SKIP_VIEW";
    /**
     * Extra read into loginPageSource; missing means 0.
     */
    private static final String EXTRA_LOGIN_PAGE_SOURCE = "INPUT_LOGIN_PAGE_SOURCE";
    public EditText phoneEditText;
    public TextView loginButton;
    public ImageView loadingImage;
    public RotateAnimation loadingAnimation;
    /**
     * Set in readIntentExtras before initViews, which uses it to show either the skip layout or
     * the back button.
     */
    public boolean showSkipView;
    public PhoneTextWatcher phoneTextWatcher;
    /**
     * Encoded form of the typed number set by login(); handleLoginToken later passes this same
     * value to the verification screen.
     */
    public String phoneNumber;
    public View submitView;

    public StateImageView clearButton;

    public CheckBox agreementCheckBox;
    public RelativeLayout agreementLayout;

    /**
     * Page source taken from the intent; 0 when the extra is absent.
     */
    public int loginPageSource;

    /**
     * Intent for the first-run entry: skip layout visible, back button hidden, page source 0.
     */
    public static Intent createInitIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_IS_SHOW_SKIP_VIEW, true);
        intent.putExtra(EXTRA_LOGIN_PAGE_SOURCE, 0);
        return intent;
    }

    /**
     * Intent for entries from elsewhere in the app: back button visible, skip hidden,
     * caller-chosen page source.
     */
    public static Intent createCommonIntent(Context context, int loginPageSource) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_IS_SHOW_SKIP_VIEW, false);
        intent.putExtra(EXTRA_LOGIN_PAGE_SOURCE, loginPageSource);
        return intent;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public boolean isFullScreenEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 21:
                if (resultCode == 0 || resultCode == 23) {
                    finishWithSuccess();
                }
                return;
            case 15:
                if (resultCode == 27) {
                    finishWithSuccess();
                }
                return;
            case REQUEST_CODE_VERIFICATION_CODE:
                if (resultCode == 20) {
                    finishWithSuccess();
                }
                return;
            case 16:
                if (resultCode == 13) {
                    finishWithSuccess();
                    return;
                }
                break;
            case 17:
                break;
            default:
                return;
        }
        // Shared success codes for requests 16 and 17. For example, request 17 with result 22
        // reaches this line and finishes with 13.
        if (resultCode == 19 || resultCode == 20 || resultCode == 22) {
            finishWithSuccess();
        }
    }

    @Override
    public void onBackPressed() {
        ExitHelper.exit();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                ExitHelper.exit();
                finish();
                return;
            case R.id.skip_layout:
                finishWithCancel();
                EventTracker.logEvent("DX_N3_1_2");
                return;
            case R.id.clear_phone_input_btn:
                clearPhoneInput();
                return;
            case R.id.login_btn:
                EventTracker.logEvent("JFR_009");
                if (isAgreementChecked()) {
                    login();
                } else {
                    DialogUtils.showPrivacyDialog(this, this::onPrivacyConfirmed);
                }
                return;
            case R.id.fl_agreement:
                toggleAgreement();
                return;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);

        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(true);

        setScreenshotAllowed(false);
        setTranslucent(false);
        readIntentExtras();
        adjustTopMargins();
        initViews();
        setupPhoneWatcher();
        checkAndRequestPermission();
        phoneEditText.requestFocus();
        phoneEditText.postDelayed(this::showKeyboard, 300);
        EventTracker.logEvent("JFR_007");
    }

    @Override
    public void onResume() {
        super.onResume();
        phoneEditText.setCursorVisible(false);
    }

    /**
     * Starts with the clear button hidden and submit disabled, so an empty field cannot be
     * submitted before the first text change.
     */
    private void setupPhoneWatcher() {
        clearButton.setVisibility(View.INVISIBLE);
        submitView.setEnabled(false);
        phoneTextWatcher = new PhoneTextWatcher(phoneEditText) {
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                clearButton.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                // Submit is enabled only when the field text is exactly 13 characters, counting
                // whatever the PhoneTextWatcher superclass leaves in the field. At 12 or 14
                // characters it stays disabled.
                submitView.setEnabled(s.toString().length() == 13);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }
        };
        phoneEditText.addTextChangedListener(phoneTextWatcher);
    }

    /**
     * Finds and wires the views, fills the agreement text and builds the spinner animation. If
     * AgreementUtils throws, the plain user_agreement string is used instead. LinkMovementMethod
     * lets links inside that text receive taps.
     */
    private void initViews() {
        ImageView back = (ImageView) findViewById(R.id.back_btn);
        View skipView = (StateLinearLayout) findViewById(R.id.skip_layout);
        agreementCheckBox = (CheckBox) findViewById(R.id.cb_agreement);
        agreementLayout = (RelativeLayout) findViewById(R.id.fl_agreement);
        TextView agreementTextView = (StateTextView) findViewById(R.id.tv_agreement);
        try {
            agreementTextView.setText(AgreementUtils.getAgreementText(this));
        } catch (Exception e) {
            agreementTextView.setText(getString(R.string.user_agreement));
        }
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());

        phoneEditText = findViewById(R.id.phone_edit);
        loginButton = (TextView) findViewById(R.id.login_btn);
        TextStyler.applyStyle(loginButton);
        clearButton = (StateImageView) findViewById(R.id.clear_phone_input_btn);

        back.setOnClickListener(this);
        skipView.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        submitView = findViewById(R.id.submit_view);
        if (showSkipView) {
            skipView.setVisibility(View.VISIBLE);
            back.setVisibility(View.GONE);
        } else {
            skipView.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
        }

        // Shows the cursor on touch-down. Returning false lets the EditText still handle the event
        // itself, for focus and cursor placement.
        phoneEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    phoneEditText.setCursorVisible(true);
                }
                return false;
            }
        });
        // One full turn around the image centre each 1000 ms, at constant speed, repeated until
        // clearAnimation in restoreLoginUi.
        loadingAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(1000);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setRepeatMode(Animation.RESTART);
    }

    /**
     * Runs 300 ms after onCreate, so it checks that the activity is not finishing or destroyed
     * before touching the keyboard.
     */
    public final void showKeyboard() {
        if (!isFinishing() && !isDestroyed()) {
            KeyboardUtils.showKeyboard(this, phoneEditText);
            phoneEditText.setCursorVisible(true);
        }
    }

    /**
     * Result 14 marks a skip, unlike 13 from finishWithSuccess; both fade out.
     */
    public final void finishWithCancel() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setResult(14);
        finish();
    }

    /**
     * Pushes the title below the status bar. The welcome text goes 92 dp further down, for example
     * status bar 24 px plus 92 dp at density 3 gives 300 px.
     */
    public final void adjustTopMargins() {
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) titleLayout.getLayoutParams();
        titleParams.topMargin = DensityUtil.getStatusBarHeight(this);

        TextView welcomeTextView = (TextView) findViewById(R.id.tv_welcome);
        RelativeLayout.LayoutParams welcomeParams = (RelativeLayout.LayoutParams) welcomeTextView.getLayoutParams();
        welcomeParams.topMargin = DensityUtil.getStatusBarHeight(this) + DensityUtil.dp2px(this, 92f);
    }

    public final void readIntentExtras() {
        showSkipView = getIntent().getBooleanExtra(EXTRA_IS_SHOW_SKIP_VIEW, false);
        loginPageSource = getIntent().getIntExtra(EXTRA_LOGIN_PAGE_SOURCE, 0);
    }

    /**
     * Empties the field and also calls clearInput on the watcher, which is skipped while the
     * watcher is not yet created.
     */
    public final void clearPhoneInput() {
        phoneEditText.setText("");
        if (phoneTextWatcher != null) {
            phoneTextWatcher.clearInput();
        }
    }

    public final void checkAgreement() {
        agreementCheckBox.setChecked(true);
    }

    public final boolean isAgreementChecked() {
        return agreementCheckBox.isChecked();
    }

    /**
     * Records privacy acceptance once; later launches return at once because the store already
     * reports it accepted.
     */
    public final void checkAndRequestPermission() {
        if (UserInfoStore.isPrivacyAccepted()) {
            return;
        }
        UserInfoStore.markPrivacyAccepted();
    }

    public final void toggleAgreement() {
        EventTracker.logEvent("JFR_008");
        if (agreementCheckBox.isChecked()) {
            agreementCheckBox.setChecked(false);
        } else {
            agreementCheckBox.setChecked(true);
        }
    }

    /**
     * Privacy dialog callback: on true it ticks the box and sends the same request as a direct
     * tap; on false nothing happens.
     */
    public final void onPrivacyConfirmed(Boolean aBoolean) {
        if (aBoolean) {
            checkAgreement();
            login();
        }
    }

    /**
     * Locks the form with showLoadingState before the request. Both callbacks undo that through
     * restoreLoginUi unless the activity is already finishing, so views are not touched after
     * finish.
     */
    public final void login() {
        KeyboardUtils.hideKeyboard(this);
        phoneNumber = PhoneUtils.encodePhone(phoneEditText.getText().toString());
        showLoadingState();
        Net.request(this, TokenLoginToken.Request.build(phoneNumber), new Net.SuccessListener<TokenLoginToken>() {
            @Override
            public void onResponse(TokenLoginToken token) {
                if (isFinishing()) {
                    return;
                }
                restoreLoginUi();
                handleLoginToken(token);
            }
        }, new Net.ErrorListener() {
            @Override
            public void onErrorResponse(NetError error) {
                if (isFinishing()) {
                    return;
                }
                restoreLoginUi();
                ToastUtils.show(error.getErrorCode().getErrorInfo());
            }
        });
    }

    /**
     * Exact inverse of showLoadingState: re-enables inputs, stops the spinner and brings the login
     * button back.
     */
    public final void restoreLoginUi() {
        agreementLayout.setEnabled(true);
        agreementCheckBox.setEnabled(true);
        phoneEditText.setEnabled(true);
        clearButton.setEnabled(true);
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
    }

    /**
     * A null token keeps the user on this screen with a toast. Otherwise the encoded number goes
     * to the code screen under request 0x12.
     */
    public final void handleLoginToken(TokenLoginToken token) {
        if (token == null) {
            ToastUtils.show(getString(R.string.cannotgettoken));
            return;
        }
        startActivityForResult(VerificationCodeLoginActivity.createVerificationCodeIntent(this, phoneNumber), REQUEST_CODE_VERIFICATION_CODE);
    }

    /**
     * Result 13 is the success code for the caller, reached from onActivityResult, for example
     * when the code screen returns 20.
     */
    public final void finishWithSuccess() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setResult(13);
        finish();
    }

    /**
     * Disables the agreement, field and clear button and swaps the login button for the spinning
     * image, so no second request can be started mid-flight.
     */
    public final void showLoadingState() {
        agreementLayout.setEnabled(false);
        agreementCheckBox.setEnabled(false);
        phoneEditText.setEnabled(false);
        clearButton.setEnabled(false);
        loadingImage.startAnimation(loadingAnimation);
        loadingImage.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
    }
}
