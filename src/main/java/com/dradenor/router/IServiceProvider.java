package com.dradenor.router;

import com.alibaba.android.arouter.facade.template.IProvider;

/** A service found through {@link ServiceFactory}; set up once with the app context by its holder. */
public interface IServiceProvider extends IProvider {
}
