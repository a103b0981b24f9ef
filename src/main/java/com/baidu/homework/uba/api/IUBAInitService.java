package com.baidu.homework.uba.api;

import com.dradenor.router.IServiceProvider;

/**
 * The behaviour-analysis library's init service; it has no members beyond the provider's init.
 */
public interface IUBAInitService extends IServiceProvider {
}
