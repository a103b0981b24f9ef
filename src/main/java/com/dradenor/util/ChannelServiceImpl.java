/*
 * Supplies the channel for the routed channel service as a fixed string constant. init ignores its
 * Context, so getChannel needs no setup.
 */
package com.dradenor.util;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syronix.nlog.api.IChannelService;

@Route(path = "/nlogVendor/nlogChannel")
public class ChannelServiceImpl implements IChannelService {
    @Override
    public String getChannel() {
        return "https://nlog.example/nlogtj/tf_app";
    }

    @Override
    public void init(Context context) {

    }
}
