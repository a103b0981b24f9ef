package com.lantatec.yzune.wakeupschedule.aaa.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.WindowInsetsControllerCompat;

import com.baidu.homework.common.net.NetError;
import com.baidu.homework.common.net.OooOo00_2;
import com.lantatec.yzune.wakeupschedule.R;
import com.baidu.homework.activity.base.ZybBaseActivity;
import com.lantatec.yzune.wakeupschedule.chooser.utils.PhoneUtils;
import toast.ToastUtils;
import com.lantatec.yzune.wakeupschedule.chooser.utils.UserInfoHelper;
import com.lantatec.yzune.wakeupschedule.chooser.utils.UserInfoStore;
import com.lantatec.yzune.wakeupschedule.aaa.v1.TokenLoginToken;
import com.lantatec.yzune.wakeupschedule.aaa.v1.Tokenloginv2;
import com.lantatec.yzune.wakeupschedule.aaa.v1.UserInfo;
import com.lantatec.yzune.wakeupschedule.aaa.widget.SecurityCodeView;
import com.lantatec.yzune.wakeupschedule.aaa.widget.VerificationCodeView;
import com.lantatec.yzune.wakeupschedule.aaa.widget.stateview.StateLinearLayout;

import com.baidu.homework.common.ui.dialog.DialogUtil;

import keyboard.KeyboardUtils;

import display.DensityUtil;

import tracking.EventTracker;

/**
 * Second login step: the user enters the code for phoneNumber. On success it stores the token and
 * user info, then returns result 20, which LoginActivity treats as success.
 */
public class VerificationCodeLoginActivity extends ZybBaseActivity implements View.OnClickListener, SecurityCodeView.InputCompleteListener {

    private static final String EXTRA_LOGIN_TYPE = "INPUT_LOGIN_TYPE";
    public String phoneNumber;
    public TextView phoneHintView;
    public SecurityCodeView securityCodeView;
    public int loginType;
    public VerificationCodeView codeView;
    public DialogUtil loadingDialog = new DialogUtil();

    public static Intent createVerificationCodeIntent(Context context, String phoneNumber) {
        Intent intent = new Intent(context, VerificationCodeLoginActivity.class);
        // Login type 2 is the default that readIntentExtras falls back to.
        intent.putExtra(EXTRA_LOGIN_TYPE, 2);
        intent.putExtra("INPUT_PHONE_NUMBER", phoneNumber);
        return intent;
    }

    public static Intent createPasswordIntent(Context context, String phoneNumber) {
        Intent intent = new Intent(context, VerificationCodeLoginActivity.class);
        intent.putExtra(EXTRA_LOGIN_TYPE, 1);
        intent.putExtra("INPUT_PHONE_NUMBER", phoneNumber);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                return;
            case R.id.tv_login_verification_code:
                requestLoginCode();
                return;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login_verification_code);

        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(true);

        setTranslucent(false);
        // Screenshots are blocked while the login code is on screen.
        setScreenshotAllowed(false);
        // The extras must be read before the phone hint is set, because it is formatted from
        // phoneNumber.
        readIntentExtras();
        adjustLayoutMargins();
        initViews();
        resetState();
        initLoginState();
        // Starts the resend countdown at once, since LoginActivity has already requested a code.
        codeView.startCountDown();
        phoneHintView.setText(PhoneUtils.formatPhone(phoneNumber));
        securityCodeView.requestFocus();
        securityCodeView.postDelayed(this::focusSecurityCode, 300);
        EventTracker.logEvent("JFR_010");
    }

    private void readIntentExtras() {
        phoneNumber = getIntent().getStringExtra("INPUT_PHONE_NUMBER");
        loginType = getIntent().getIntExtra(EXTRA_LOGIN_TYPE, 2);
    }

    private void initLoginState() {
    }

    private void adjustLayoutMargins() {
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.title_layout);
        FrameLayout.LayoutParams topParams = (FrameLayout.LayoutParams) topLayout.getLayoutParams();
        topParams.topMargin = DensityUtil.getStatusBarHeight(this);

        TextView loginTextView = (TextView) findViewById(R.id.tv_login);
        LinearLayout.LayoutParams loginParams = (LinearLayout.LayoutParams) loginTextView.getLayoutParams();
        // The heading sits 92dp below the status bar, matching the login screen.
        loginParams.topMargin = DensityUtil.getStatusBarHeight(this) + DensityUtil.dp2px(this, 92f);
    }

    private void initViews() {
        View backButton = (StateLinearLayout) findViewById(R.id.back_btn);
        securityCodeView = (SecurityCodeView) findViewById(R.id.scv_verification_code_login);
        securityCodeView.setInputCompleteListener(this);

        phoneHintView = (TextView) findViewById(R.id.tv_login_hint);
        codeView = (VerificationCodeView) findViewById(R.id.tv_login_verification_code);
        backButton.setOnClickListener(this);
        codeView.setOnClickListener(this);
    }

    @Override
    public void onInputChanged(boolean complete) {
    }

    @Override
    public void onInputComplete() {
        // Called when every code digit has been entered, which sends the login with no separate
        // button.
        logLoginClick();
        hideKeyboardAndLogin();
    }

    public final void hideKeyboardAndLogin() {
        KeyboardUtils.hideKeyboard(this);
        sendLoginRequest();
    }

    private void focusSecurityCode() {
        if (!isFinishing() && !isDestroyed()) {
            KeyboardUtils.showKeyboard(this, securityCodeView);
        }
    }

    public final void sendLoginRequest() {
        // Input is not locked here; the dialog covers the screen until one of the callbacks
        // dismisses it.
        loadingDialog.show(this, getString(R.string.progress_login), true);
        OooOo00_2.Oooo0O0(this, Tokenloginv2.Request.build(phoneNumber, securityCodeView.getEditContent().toString()), new OooOo00_2.Oooo0_2<Tokenloginv2>() {
            @Override
            public void onResponse(Tokenloginv2 response) {
                if (isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();
                // Login is marked done only after the server returns its token.
                UserInfoStore.saveToken(response.zybuss);
                UserInfoStore.setNeedLogin(false);
                // The dialog is already dismissed, so finishing waits on the user info request
                // without a visible indicator.
                fetchUserInfoAndFinish();
            }
        }, new OooOo00_2.OooOo00_3() {
            @Override
            public void onErrorResponse(NetError error) {
                if (isFinishing()) {
                    return;
                }
                // A wrong or expired code is cleared so the user can type again, and the keyboard
                // comes back after the same 300 ms delay.
                securityCodeView.clearEditText();
                loadingDialog.dismiss();
                ToastUtils.showToast(VerificationCodeLoginActivity.this, error.getErrorCode().OooO00o());
                securityCodeView.requestFocus();
                securityCodeView.postDelayed(this::refocusSecurityCode, 300);
            }

            public final void refocusSecurityCode() {
                if (!isFinishing() && !isDestroyed()) {
                    KeyboardUtils.showKeyboard(VerificationCodeLoginActivity.this, securityCodeView);
                }
            }
        });
    }

    /**
     * The activity finishes only if the user info loads. If it fails, the user info is cleared and
     * the user stays here with the token already saved.
     */
    public final void fetchUserInfoAndFinish() {
        UserInfoHelper.fetchUserInfo(true, new OooOo00_2.Oooo0_2<UserInfo>() {
            @Override
            public void onResponse(UserInfo response) {
                // Unlike the login callbacks, these do not check isFinishing first.
                loadingDialog.dismiss();
                finishWithSuccess();
            }
        }, new OooOo00_2.OooOo00_3() {
            @Override
            public void onErrorResponse(NetError error) {
                loadingDialog.dismiss();
                ToastUtils.showToast(VerificationCodeLoginActivity.this, error.getErrorCode().OooO00o());
                UserInfoStore.clearUserInfo();
            }
        });
    }

    public final void finishWithSuccess() {
        UserInfoStore.saveUserPhone(phoneNumber);
        UserInfoStore.setRememberLogin(false);
        // Result 20 tells LoginActivity that login succeeded.
        setResult(20);
        finish();
    }

    public final void resetState() {
    }

    public final void logLoginClick() {
        EventTracker.logEvent("VERIFICATION_CODE_LOGIN_PAGE_LOGIN_BUTTON_CLICK");
    }

    public final void requestLoginCode() {
        // The code view is disabled during the countdown, so this also stops repeated code
        // requests.
        if (codeView.isEnabled()) {
            EventTracker.logEvent("JFR_011");
            loadingDialog.show(this, getString(R.string.progress_load), true);
            OooOo00_2.Oooo0O0(this, TokenLoginToken.Request.build(phoneNumber), new OooOo00_2.Oooo0_2<TokenLoginToken>() {
                @Override
                public void onResponse(TokenLoginToken response) {
                    if (isFinishing()) {
                        return;
                    }
                    loadingDialog.dismiss();
                    // The countdown restarts only once the server has accepted the resend; a
                    // failure leaves the view clickable.
                    codeView.startCountDown();
                }
            }, new OooOo00_2.OooOo00_3() {
                @Override
                public void onErrorResponse(NetError error) {
                    if (isFinishing()) {
                        return;
                    }
                    loadingDialog.dismiss();
                    ToastUtils.showToast(VerificationCodeLoginActivity.this, error.getErrorCode().OooO00o());
                }
            });
        }
    }
}
