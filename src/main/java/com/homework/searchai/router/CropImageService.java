/*
 * Declares a router-provided service that crops image bytes for an activity, given a focus region,
 * camera flag and intent.
 */
package com.homework.searchai.router;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface CropImageService extends IProvider {
    void cropImage(Activity activity, boolean fromCamera, byte[] image,
                RectF focusRegion, Intent intent);

    String getCropKey();
}
