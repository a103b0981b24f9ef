/*
 * Service contract that hands an applet request and its response object to an implementation.
 */
package com.syronix.export;

import com.dradenor.router.IServiceProvider;

import applet.AppletResponse;
import applet.AppletRequest;

public interface WxAppletInterface extends IServiceProvider {
    void dispatchAppletCall(final AppletRequest request, AppletResponse response);
}
