/*
 * Bridges a WebView page to an OAuth authorization flow for an ad. The page calls
 * requestOauthToken with the name of a global JavaScript function, and the helper starts
 * AuthManager authorization when the ad enables direct mode. The outcome comes back through
 * evaluateJSResult, which builds a JSON result, posts a script that calls that function, and sends
 * a type-825 statistics log. Product identifiers from setProdInfo and ad flags read in the
 * constructor are shared by every log. authorizeCallBack must be fed activity results, and release
 * frees the shared AuthManager.
 */
package com.baidu.mobads.container.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import com.baidu.mobads.container.adrequest.AdRequestInfo;
import com.baidu.mobads.container.flag.FlagUtils;
import com.baidu.mobads.container.landingpage.App2Activity;
import com.baidu.mobads.container.log.LogUtils;
import com.baidu.mobads.container.oauth.AuthManager;
import com.baidu.mobads.container.util.CookieUtils;
import com.baidu.mobads.container.util.IDManager;
import com.baidu.mobads.container.util.LogBuilder;
import com.baidu.mobads.container.util.ThreadUtils;
import com.baidu.mobads.container.util.device.OaidHelper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class OauthJavascriptHelper {

    public static final String BD_JS_BRIDGE_NAME = "BDJSBridge";

    final App2Activity app2Activity;
    final Activity activity;
    final AdRequestInfo adInfo;
    /**
     * Application context, left null when the constructor gets a null activity; requestOauthToken
     * passes it to sendOauthLog.
     */
    Context appContext;
    /**
     * Empty until setProdInfo is called. appSid, apId and prod are attached to every log, and
     * appSid also goes into each JavaScript result.
     */
    String appSid = "";
    String apId = "";
    String prod = "";
    /**
     * Guards broadcastBindSuccess so that its runnable is posted at most once per helper instance.
     */
    private final AtomicBoolean bindSuccess = new AtomicBoolean(false);

    /**
     * Zero disables authorization and any positive value enables it. The value 2 is also passed to
     * authorize as a separate flag, and the value is reported as oauth_type and as the log
     * subtype.
     */
    int isEcAFDDirect = 0;
    private String oauthApiKey = "";
    /**
     * A value of 0 makes requestOauthToken pass true to authorize; any other value passes false.
     */
    private int ecAFDDirectAdEncryMode = 0;

    public void setProdInfo(String appSid, String apId, String prod) {
        this.appSid = appSid;
        this.apId = apId;
        this.prod = prod;
    }

    /**
     * With a null adInfo the direct-mode flag stays 0, so requestOauthToken only reports code 300.
     * With a null activity, evaluateJSResult throws while fetching the context, and the exception
     * is caught there, so no script or log is sent.
     */
    public OauthJavascriptHelper(App2Activity app2Activity, Activity activity, AdRequestInfo adInfo) {
        this.app2Activity = app2Activity;
        this.activity = activity;
        this.adInfo = adInfo;
        if (activity != null) {
            this.appContext = activity.getApplicationContext();
        }
        if (adInfo != null) {
            this.isEcAFDDirect = adInfo.isEcAFDDirect();
            this.oauthApiKey = adInfo.getOauthApiKey();
            ecAFDDirectAdEncryMode = adInfo.getEcAFDDirectAdEncryMode();
        }
    }

    final void broadcastBindSuccess() {
        // compareAndSet lets only the first caller post the runnable, even across threads; later
        // calls do nothing.
        if (bindSuccess.compareAndSet(false, true)) {
            ThreadUtils.post(new BindSuccessRunnable(
                    this
            ));
        }
    }

    /**
     * method names the global page function to call, code and msg are the top-level status, and
     * oauthDetail, when present, adds sub-results and statistics fields. With a null oauthDetail
     * the script gets only the base fields and the log gets no extra parameters. Any exception,
     * including one from a null adInfo when oauthDetail is present, is logged and stops both the
     * script and the log.
     */
    final void evaluateJSResult(final String method, int code, String msg, JSONObject oauthDetail) {
        try {
            Context context = this.activity.getApplicationContext();
            JSONObject result = new JSONObject();
            result.put("code", code);
            result.put("msg", msg);
            result.put("appsid", appSid);

            result.put("oaid", OaidHelper.getOaid(context));

            String ncuid = IDManager.getInstance().getNcuid(context);
            result.put("ncuid", ncuid);
            result.put("oauth_type", this.isEcAFDDirect);
            HashMap<String, String> clickParams = new HashMap<>();
            if (oauthDetail != null) {
                // sub_code goes into the result as a number but into the log as text.
                result.put("sub_code", oauthDetail.optInt("sub_code"));
                clickParams.put("t_type", oauthDetail.optString("sub_code"));

                result.put("sub_msg", oauthDetail.optString("sub_msg"));
                clickParams.put("t_reason", oauthDetail.optString("sub_msg"));

                result.put("is_visible_auth", oauthDetail.optBoolean("is_visible_auth"));
                // 发送授权统计参数
                int visible_auth = (oauthDetail.optBoolean("is_visible_auth") ? 1 : 0);
                result.put("is_degrade", oauthDetail.optBoolean("is_degrade"));
                int degrade = (oauthDetail.optBoolean("is_degrade") ? (1 << 1) : 0);
                result.put("is_install_bd_app", oauthDetail.optBoolean("is_install_bd_app"));
                int is_install_bd_app = (oauthDetail.optBoolean("is_install_bd_app") ? (1 << 2) : 0);
                result.put("is_pass_new_version", oauthDetail.optBoolean("is_pass_new_version"));
                int is_pass_new_version = (oauthDetail.optBoolean("is_pass_new_version") ? (1 << 3) : 0);
                result.put("allow_launch_auth_app", oauthDetail.optBoolean("allow_launch_auth_app"));
                int allow_launch_auth_app = (oauthDetail.optBoolean("allow_launch_auth_app") ? (1 << 4) : 0);
                // Five booleans are packed one bit each: is_visible_auth 1, is_degrade 2,
                // is_install_bd_app 4, is_pass_new_version 8, allow_launch_auth_app 16. For
                // example, visible and installed with the rest false gives 1 | 4 = 5, logged as
                // reason "5".
                int frag = (visible_auth | degrade | is_install_bd_app | is_pass_new_version | allow_launch_auth_app);
                clickParams.put("reason", frag+"");

                result.put("app_version", oauthDetail.optString("app_version"));
                // 发送授权统计参数
                clickParams.put("c_a_x", oauthDetail.optString("app_version"));

                result.put("pass_sdk_version", oauthDetail.optString("pass_sdk_version"));
                // 发送授权统计参数
                clickParams.put("c_a_y", oauthDetail.optString("pass_sdk_version"));

                result.put("login_state_before_auth", oauthDetail.optString("login_state_before_auth"));
                // 发送授权统计参数
                clickParams.put("c_r_x", oauthDetail.optString("login_state_before_auth"));

                result.put("login_state_after_auth", oauthDetail.optString("login_state_after_auth"));
                // 发送授权统计参数
                clickParams.put("c_r_y", oauthDetail.optString("login_state_after_auth"));

                // 发送授权统计参数
                int c_t = (this.adInfo.isEcAFDPromoteBind() > 0 ? (1 << 0) : 0) |
                        (this.adInfo.isEcAFDPromoteOrder() > 0 ? (1 << 1) : 0);
                // c_t sets bit 0 when promote-bind is positive and bit 1 when promote-order is
                // positive, so both positive gives "3".
                clickParams.put("c_t", c_t+"");

                JSONObject extraParams = this.adInfo.getExtraParams();
                int c_type = 0;
                if (extraParams != null) {
                    // A missing click_view_type defaults to 1. Bit 0 of c_type follows hasFlag for
                    // 4 and bit 1 follows hasFlag for 8, so when both report true c_type is 3.
                    int click_view_type = extraParams.optInt("click_view_type", 1);
                    boolean is_click_view_visible = FlagUtils.hasFlag(click_view_type, 4);
                    c_type = (is_click_view_visible ? (1 << 0) : 0);
                    boolean is_click_view_guide = FlagUtils.hasFlag(click_view_type, 8);
                    c_type |= (is_click_view_guide ? (1 << 1) : 0);
                }
                clickParams.put("c_type", c_type+"");

            }
            // The window.method && guard skips the call when the page has not defined that
            // function. JSONObject.quote turns the JSON text into a quoted JavaScript string, so
            // the function receives a string to parse, not an object.
            String script = "window." + method +" && " +
                    "window." + method + "(" + JSONObject.quote(result.toString()) + ");";
            // The script is handed to ThreadUtils.post rather than evaluated here, and the log
            // below is sent whether or not the script runs.
            ThreadUtils.post(new EvaluateJsRunnable(
                    this,
                    script
            ));

            // 发送授权统计参数
            sendOauthLog(context, code, msg, this.isEcAFDDirect, clickParams, this.adInfo, appSid, prod, apId);
        } catch (Exception e) {
            LogUtils.d(e);
        }
    }

    /**
     * Builds only the ad-level c_t and c_type fields, using the same bit rules as
     * evaluateJSResult; adInfo must be non-null.
     */
    private HashMap<String, String> getAdLogParams() {
        HashMap<String, String> queryParams = new HashMap<>();
        int c_t = (this.adInfo.isEcAFDPromoteBind() > 0 ? (1 << 0) : 0) |
                (this.adInfo.isEcAFDPromoteOrder() > 0 ? (1 << 1) : 0);
        queryParams.put("c_t", c_t+"");
        JSONObject extraParams = this.adInfo.getExtraParams();
        int c_type = 0;
        if (extraParams != null) {
            int click_view_type = extraParams.optInt("click_view_type", 1);
            boolean is_click_view_visible = FlagUtils.hasFlag(click_view_type, 4);
            c_type = (is_click_view_visible ? (1 << 0) : 0);
            boolean is_click_view_guide = FlagUtils.hasFlag(click_view_type, 8);
            c_type |= (is_click_view_guide ? (1 << 1) : 0);

        }
        queryParams.put("c_type", c_type+"");
        return queryParams;
    }

    /**
     * Produces the same statistics keys that evaluateJSResult builds inline, without building a
     * JavaScript result. A null oauthDetail yields an empty map, without the ad-level fields as
     * well.
     */
    final HashMap<String, String> getOauthLogParams(JSONObject oauthDetail) {
        HashMap<String, String> clickParams = new HashMap<>();
        if (oauthDetail != null) {
            clickParams.put("t_type", oauthDetail.optString("sub_code"));// 发送授权统计参数
            clickParams.put("t_reason", oauthDetail.optString("sub_msg"));// 发送授权统计参数

            // 发送授权统计参数
            int r4 = (oauthDetail.optBoolean("is_visible_auth") ? 1 : 0)
                    | (oauthDetail.optBoolean("is_degrade") ? (1 << 1) : 0)
                    | (oauthDetail.optBoolean("is_install_bd_app") ? (1 << 2) : 0)
                    | (oauthDetail.optBoolean("is_pass_new_version") ? (1 << 3) : 0)
                    | (oauthDetail.optBoolean("allow_launch_auth_app") ? (1 << 4) : 0);
            clickParams.put("reason", r4+"");

            // 发送授权统计参数
            clickParams.put("c_a_x", oauthDetail.optString("app_version"));
            // 发送授权统计参数
            clickParams.put("c_a_y", oauthDetail.optString("pass_sdk_version"));
            // 发送授权统计参数
            clickParams.put("c_r_x", oauthDetail.optString("login_state_before_auth"));
            // 发送授权统计参数
            clickParams.put("c_r_y", oauthDetail.optString("login_state_after_auth"));

            // 发送授权统计参数
            HashMap<String, String> adParams = getAdLogParams();
            clickParams.putAll(adParams);
        }
        return clickParams;
    }

    /**
     * Sends one log of type 825. oauthCode becomes the subtype, which is the direct-mode flag for
     * results and that flag plus 100 for the request entry. Failures while building or sending are
     * logged and swallowed.
     */
    public static void sendOauthLog(Context context, int code, String msg, int oauthCode, HashMap<String, String> clickParams, AdRequestInfo adInfo, String appSid, String prod, String apId) {
        try {
            LogBuilder.Builder.create(context)
                    .setType(825)
                    .append("code", code)
                    .append("msg", msg)
                    .append("subtype", oauthCode)
                    .appendAll(clickParams)
                    .setAdInfo(adInfo)
                    .setAppSid(appSid)
                    .setProd(prod)
                    .setApId(apId)
                    .send();
        } catch (Exception e) {
            LogUtils.d(e);
        }
    }

    /**
     * Stores both tokens and the expiry as three cookies for url, then flushes them to storage.
     * Returns false if any step throws; cookies set before the failure may remain.
     */
    public static boolean writeToken2Cookie(String accessToken, String refreshToken, long exp, String url) {
        String access_token = CookieUtils.buildCookie("access_token", accessToken);
        String refresh_token = CookieUtils.buildCookie("refresh_token", refreshToken);
        String access_token_exp = CookieUtils.buildCookie("access_token_exp", String.valueOf(exp));
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(url, access_token);
            cookieManager.setCookie(url, refresh_token);
            cookieManager.setCookie(url, access_token_exp);
            cookieManager.flush();
            return true;
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * Must be forwarded from the hosting activity's onActivityResult; results reach AuthManager
     * only in direct mode.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (this.isEcAFDDirect > 0) {
            AuthManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Releases the AuthManager singleton even when direct mode is off.
     */
    public void release() {
        AuthManager.getInstance().release();
    }

    /**
     * 打开授权页
     */
    @JavascriptInterface
    public void requestOauthToken(final String method) {
        // Called from page JavaScript. In direct mode it first logs a request entry with code 0
        // and subtype flag+100 (1 becomes 101, 2 becomes 102), then starts authorization.
        // OauthTokenCallback carries the method name so the outcome can reach the same page
        // function.
        if (this.isEcAFDDirect > 0) {
            sendOauthLog(appContext, 0, "", this.isEcAFDDirect+100, getAdLogParams(), adInfo, appSid, prod, apId);
            AuthManager.getInstance().authorize(activity, this.oauthApiKey, ecAFDDirectAdEncryMode == 0, isEcAFDDirect == 2, new OauthTokenCallback(
                    this,
                    method
            ));
        } else {
            // Without direct mode the page gets code 300 at once, and the same result is logged.
            evaluateJSResult(method, 300, "Ability unavailable.", null);
        }
    }
}
