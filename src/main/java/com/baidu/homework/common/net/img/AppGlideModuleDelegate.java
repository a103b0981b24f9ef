package com.baidu.homework.common.net.img;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Subclass that adds nothing to AppGlideModule.
 */
public abstract class AppGlideModuleDelegate extends AppGlideModule {}
