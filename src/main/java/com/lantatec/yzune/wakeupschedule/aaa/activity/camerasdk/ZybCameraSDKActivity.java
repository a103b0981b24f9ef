/*
 * Camera activity that adds no behavior of its own: both overrides only forward to the parent
 * search camera activity.
 */
package com.lantatec.yzune.wakeupschedule.aaa.activity.camerasdk;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.dradenor.camera.activity.SearchCameraSDKActivity;

public final class ZybCameraSDKActivity extends SearchCameraSDKActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void OooOOOo(Bitmap bitmap, int i, boolean z) {
        super.OooOOOo(bitmap, i, z);
    }

}
