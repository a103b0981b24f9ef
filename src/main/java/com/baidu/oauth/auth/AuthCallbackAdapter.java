/*
 * Adapts an AuthController callback: any auth result starts a new AuthRequest whose listener wraps
 * this adapter, and null is returned.
 */
package com.baidu.oauth.auth;

public class AuthCallbackAdapter extends AuthController.AuthCallback {

    public AuthCallbackAdapter(AuthController controller) {
        // The qualified controller.super() call is needed because AuthCallback is an inner class
        // bound to a controller instance.
        controller.super();
        owner = controller;
    }

    @Override
    public String onAuthResult(AuthController.AuthResult authresult) {
        AuthRequest request = new AuthRequest();
        request.execute(new AuthListener(this));
        return null;
    }

    public final AuthController owner;
}
