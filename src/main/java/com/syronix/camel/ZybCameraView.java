/*
 * Drives a camera preview through the CameraDevice calls. onResume checks the camera permission
 * unless told to skip it, opens the device, picks a preview size, sets the torch and starts a
 * main-thread loop that polls a frame every 100 ms for the preview listener. onPause stops that
 * loop, turns the torch off and reports the close. The resumed and opened flags keep repeated
 * onResume or onPause calls from acting twice, and the loop ends itself once opened is false.
 * Listeners are plain fields read at each event, so they may be set before or after resume;
 * onDestroy pauses and then clears them all.
 */
package com.syronix.camel;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Size;
import android.widget.FrameLayout;

import com.syronix.camel.cameraview.CameraViewBase;
import com.syronix.camel.cameraview.ViewFinder;
import com.syronix.camel.cameraview.PreviewFrame;
import com.syronix.camel.cameraview.SizeStrategyFactory;

import java.util.Collections;

import cameradevice.CameraDevice;

/**
 * The camera preview: opens the back camera on resume, reports it through the listeners and hands
 * each preview frame to the preview listener (about ten a second) until paused. Flash mode 1 is the
 * torch on, 0 off. The camera here is fixed-focus.
 */
public class ZybCameraView extends FrameLayout {

    public interface CameraListener {
        void onCameraClosed();

        void onPreviewFrameFailed(int state, String reason);

        void onSurfaceCreated(boolean failed, int scene, String reason);

        void onCameraOpen(int apiVersion, boolean success, String durationMs);

        void onCameraError(int code, int facing, String message);
    }

    public interface PermissionsListener {
        void onPermissionsGranted();

        void onPermissionsDenied();
    }

    public interface PreviewListener {
        void onPreviewStarted(int durationMs, boolean success, String errorMessage);

        void onPreviewStopped();

        void onPreviewFrameChanged(int durationMs);

        void onPreviewFrame(PreviewFrame frame);

        void onPreviewError();
    }

    public interface FocusListener {
        void onFocusSuccess(boolean auto, float x, float y);

        void onFocusFailed(boolean auto, float x, float y);
    }

    /**
     * Delay between frame polls: 100 ms gives about ten frames a second.
     */
    private static final long FRAME_INTERVAL_MILLIS = 100L;

    /**
     * Bound to the main looper, so the frame loop and every listener call it makes run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean skipCheckPermission;
    private int facing;
    private int flashMode;
    private boolean resumed;
    private boolean opened;
    private Size previewSize;
    private SizeStrategyFactory sizeStrategyFactory;
    private CameraListener cameraListener;
    private PermissionsListener permissionsListener;
    private PreviewListener previewListener;
    private FocusListener focusListener;

    /**
     * Every focus request fails at once, reported as not automatic and carrying the given point;
     * this fits isSupportFocusArea returning false.
     */
    private final CameraViewBase cameraView = new CameraViewBase() {
        @Override
        public void setFocusArea(int x, int y) {
            if (focusListener != null) focusListener.onFocusFailed(false, x, y);
        }
    };

    private final Runnable frameLoop = new Runnable() {
        @Override
        public void run() {
            // A second guard besides removeCallbacks in onPause: a run that finds the camera
            // closed posts nothing further, which ends the loop.
            if (!opened) return;
            // A null frame is skipped, but the loop still re-posts itself, so polling goes on
            // until pause.
            byte[] data = CameraDevice.nextFrame();
            if (data != null && previewListener != null) {
                previewListener.onPreviewFrame(new PreviewFrame(data, CameraDevice.width(), CameraDevice.height()));
            }
            handler.postDelayed(this, FRAME_INTERVAL_MILLIS);
        }
    };

    public ZybCameraView(Context context) {
        super(context);
    }

    public ZybCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
        if (resumed) return;
        resumed = true;
        // When skipCheckPermission is false and CAMERA is not granted, only the denial is
        // reported; resumed stays true, so another onResume does nothing until onPause has run.
        if (!skipCheckPermission
                && getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (permissionsListener != null) permissionsListener.onPermissionsDenied();
            return;
        }
        opened = CameraDevice.open();
        // Reports API version 2 and a duration of "0" whatever the outcome; if the open failed,
        // nothing further starts.
        if (cameraListener != null) cameraListener.onCameraOpen(2, opened, "0");
        if (!opened) return;
        // The device offers only this one size, so a factory's strategy, chosen by facing and the
        // view's current width and height, picks from a one-element list.
        Size size = new Size(CameraDevice.width(), CameraDevice.height());
        previewSize = sizeStrategyFactory == null ? size
                : sizeStrategyFactory.createSizeStrategy(facing, new ViewFinder(getWidth(), getHeight()))
                .choose(Collections.singletonList(size));
        // Applies a flash mode that was set before resume: 1 turns the torch on, and any other
        // value turns it off.
        CameraDevice.setTorch(flashMode == 1);
        if (previewListener != null) previewListener.onPreviewStarted(0, true, null);
        // The first poll runs on a later turn of the main looper, after onResume has returned.
        handler.post(frameLoop);
    }

    public void onPause() {
        if (!resumed) return;
        resumed = false;
        // Drops any queued poll first; the torch, stop and close steps follow only if the camera
        // actually opened.
        handler.removeCallbacks(frameLoop);
        if (opened) {
            opened = false;
            CameraDevice.setTorch(false);
            if (previewListener != null) previewListener.onPreviewStopped();
            if (cameraListener != null) cameraListener.onCameraClosed();
        }
    }

    public void onDestroy() {
        // Pausing before clearing the listeners lets them still hear the preview stop and the
        // camera close.
        onPause();
        cameraListener = null;
        permissionsListener = null;
        previewListener = null;
        focusListener = null;
    }

    public boolean isSupportAutoFocus() {
        return false;
    }

    public boolean isSupportFocusArea() {
        return false;
    }

    public boolean isSupportFlash() {
        // Flash counts as supported exactly while the camera is open.
        return opened;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
        // The mode is stored even while closed, and onResume applies it later.
        if (opened) CameraDevice.setTorch(flashMode == 1);
    }

    public CameraViewBase getCameraView() {
        return cameraView;
    }

    public void setSkipCheckPermission(boolean skip) {
        this.skipCheckPermission = skip;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setSizeStrategyFactory(SizeStrategyFactory factory) {
        this.sizeStrategyFactory = factory;
    }

    public void setCameraListener(CameraListener listener) {
        this.cameraListener = listener;
    }

    public void setPermissionsListener(PermissionsListener listener) {
        this.permissionsListener = listener;
    }

    public void setPreviewListener(PreviewListener listener) {
        this.previewListener = listener;
    }

    public void setFocusListener(FocusListener listener) {
        this.focusListener = listener;
    }
}
