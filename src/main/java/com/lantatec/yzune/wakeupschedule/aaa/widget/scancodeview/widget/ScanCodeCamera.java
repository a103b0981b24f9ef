/*
 * The contract between the scanner camera and its screen. Callers drive preview and flash through
 * the camera methods. The camera reports results back through the one Listener given to
 * setListener: opening, surface and preview errors, flash status and decoded codes.
 */
package com.lantatec.yzune.wakeupschedule.aaa.widget.scancodeview.widget;

import android.graphics.Rect;

import com.google.zxing.Result;

/** The scanner's camera: preview, flash and decoding, reporting to its listener. */
public interface ScanCodeCamera {
    boolean isFlashLightOpened();

    void onResume();

    void openCameraSuscessStatis();

    void retryOperation();

    void setListener(Listener listener);

    void turnOffFlashLight();

    void turnOnFlashLight();

    interface Listener {
        void onFlashLightStatus(boolean status);

        void onOpenCameraFail();

        void onOpenCameraSuccess();

        void onScanCodeSuccess(Result result);

        void onSurfaceChanged(Rect previewFrameRect);

        void onSurfaceChangedStartPreviewError();

        void onSurfaceCreatedStartPreviewError();
    }
}
