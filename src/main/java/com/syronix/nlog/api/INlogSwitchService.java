package com.syronix.nlog.api;

import com.dradenor.router.IServiceProvider;

/**
 * The logging library's switch service; it has no members beyond the provider's init.
 */
public interface INlogSwitchService extends IServiceProvider {
}
