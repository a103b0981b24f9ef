package approve;

import android.app.Activity;
import android.content.Context;

import com.dradenor.approve.JiguangCallback;
import com.dradenor.approve.JiguangLoginHelper;
import com.dradenor.approve.JiguangRequestCallback;
import com.dradenor.approve.VerifyResult;

/**
 * Stands in for the carrier one-key login service (a sign-in service that can't be had here): it is
 * never available, so every step reports so and the app's phone-code login is the way in.
 */
public class UnavailableOneKeyLogin implements JiguangLoginHelper {
    public static final int CODE_UNAVAILABLE = -1;
    private static final String MESSAGE = "one-key login unavailable";

    @Override
    public int getOperateType(Context c) {
        return CODE_UNAVAILABLE;
    }

    @Override
    public boolean isUseJiguangLogin(Context c) {
        return false;
    }

    @Override
    public void preLogin(JiguangCallback jgCallback) {
        jgCallback.loginResult(new VerifyResult(CODE_UNAVAILABLE, MESSAGE, null));
    }

    @Override
    public void jiGuangInit(Context c, String phone, JiguangRequestCallback jiguangCallback) {
        jiguangCallback.onResult(CODE_UNAVAILABLE, MESSAGE);
    }

    @Override
    public void preGetToken(JiguangCallback jgCallback) {
        jgCallback.loginResult(new VerifyResult(CODE_UNAVAILABLE, MESSAGE, null));
    }

    @Override
    public void setTimeoutPreLogin(int timeout) {
    }

    @Override
    public void clearPreLoginCache() {
    }

    @Override
    public String getMd5(Activity activity) {
        return "";
    }
}
