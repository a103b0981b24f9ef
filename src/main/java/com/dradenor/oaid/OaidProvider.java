/*
 * Contract for requesting an OAID result, delivered through an OaidCallback.
 */
package com.dradenor.oaid;

import android.content.Context;

import com.dradenor.router.IServiceProvider;

public interface OaidProvider extends IServiceProvider {
    void requestOaid(Context context, OaidCallback callback);
}
