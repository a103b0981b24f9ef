/*
 * Handler on the creating thread's Looper that forwards message code 1 to
 * AuthController.onHandlerMessage for its owner; other codes are ignored.
 */
package com.baidu.oauth.auth;

import android.os.Handler;
import android.os.Message;

public class AuthMessageHandler extends Handler {

    public AuthMessageHandler(AuthController controller) {
        super();
        owner = controller;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case 1:
            AuthController.onHandlerMessage(owner);
            break;
        }
    }

    public final AuthController owner;
}
