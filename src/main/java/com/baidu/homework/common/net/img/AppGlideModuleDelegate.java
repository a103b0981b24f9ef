package com.baidu.homework.common.net.img;

import glidemodule.BaseAppModule;

/**
 * Subclass that adds nothing to BaseAppModule.
 */
public abstract class AppGlideModuleDelegate extends BaseAppModule {}
