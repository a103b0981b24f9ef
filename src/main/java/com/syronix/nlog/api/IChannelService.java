/*
 * Service contract that returns the channel as a string.
 */
package com.syronix.nlog.api;

import com.dradenor.router.IServiceProvider;

public interface IChannelService extends IServiceProvider {

    String getChannel();
}
