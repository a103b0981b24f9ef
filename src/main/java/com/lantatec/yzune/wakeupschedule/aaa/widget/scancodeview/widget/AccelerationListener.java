package com.lantatec.yzune.wakeupschedule.aaa.widget.scancodeview.widget;

import android.graphics.Point;

import sensor.AccelerationSensor;

/** Once the phone holds still after moving, the scanner's camera focuses on the middle again. */
class AccelerationListener implements AccelerationSensor.Listener {
    private final ScanCodeCameraView cameraView;

    AccelerationListener(ScanCodeCameraView cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public void onSteady() {
        // Without auto focus, no touch focus is tried. The point is the view's centre: (540, 960)
        // for a 1080×1920 view.
        if (cameraView.isSupportAutoFocus()) {
            cameraView.touchFocus(new Point(cameraView.getWidth() / 2, cameraView.getHeight() / 2));
        }
    }
}
