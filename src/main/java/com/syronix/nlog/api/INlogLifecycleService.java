package com.syronix.nlog.api;

import com.dradenor.router.IServiceProvider;

/**
 * The logging library's lifecycle service; it has no members beyond the provider's init.
 */
public interface INlogLifecycleService extends IServiceProvider {
}
