/*
 * Registers an OaidProvider at the ARouter path "/oaid/OaidProvider" that forwards requestOaid to
 * OaidProviderManager's provider; init does nothing.
 */
package com.dradenor.oaid.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dradenor.oaid.OaidCallback;
import com.dradenor.oaid.OaidProvider;

@Route(path = "/oaid/OaidProvider")
public class OaidProviderRouteImpl implements OaidProvider {
    @Override // com.dradenor.oaid.OaidProvider
    public void requestOaid(Context context, OaidCallback oaidCallback) {
        // Fetches the provider anew on every call rather than holding it.
        OaidProviderManager.getProvider().requestOaid(context, oaidCallback);
    }

    @Override // com.dradenor.router.IServiceProvider
    public void init(Context context) {
    }
}
