/*
 * Hosts a camera preview inside a frame layout and turns its frames into scan results, reported
 * through one ScanCodeCamera.Listener. Construction picks the camera API, takes the shared
 * acceleration sensor, creates the decoder and then the preview. From then on the preview
 * callbacks drive the flow: a successful camera open or preview start reports open success,
 * schedules a surface-size notice and starts the decoder, and each preview frame goes to the
 * decoder with the frame rect and the view size. onResume clears the once-per-cycle dispatch flags
 * and schedules a delayed start. Detaching from the window tears everything down for good, because
 * mDestroyed is never cleared.
 */
package com.lantatec.yzune.wakeupschedule.aaa.widget.scancodeview.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lantatec.yzune.wakeupschedule.chooser.utils.LogUtils;
import com.syronix.camel.ZybCameraView;
import com.syronix.camel.cameraview.DefaultSizeStrategy;
import com.syronix.camel.cameraview.SizeStrategy;
import com.syronix.camel.cameraview.ViewFinder;
import com.syronix.camel.cameraview.LargestSizeStrategy;
import com.syronix.camel.cameraview.PreviewFrame;
import com.syronix.camel.cameraview.SizeStrategyFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import scancode.ScanCodeDataManager;

import preview.PreviewFrameProvider;
import sensor.AccelerationSensor;

import cameraconfig.CameraConfig;

/**
 * 统一的扫码相机容器，对外暴露扫码相机接口。
 */
public class ScanCodeCameraView extends FrameLayout implements ScanCodeCamera {

    private static final String TAG = "ScanCodeCameraView";

    /**
     * Delay before a scheduled startScanCode runs; see retryOperation.
     */
    private static final long RETRY_DELAY_MILLIS = 100L;

    /**
     * Device models (matched exactly against Build.MODEL) that are kept on the camera1 path even
     * on Android 8.0 and above.
     */
    private static final Set<String> CAMERA2_BLACKLIST = new HashSet<>(Arrays.asList(
            "LNA-AL00",
            "DCO-AL00",
            "MNA-AL00",
            "ALN-AL80",
            "ALN-AL00",
            "ELS-AN00",
            "ELS-TN00",
            "CET-AL00",
            "ELS-AN10",
            "NAM-AL00",
            "S5 Pro",
            "DNN-AN00"));

    private ScanCodeCamera.Listener mListener;

    private ZybCameraView mCameraPreview;

    private ScanCodeDataManager mScanCodeDataManager;

    private AccelerationSensor mAccelerationSensor;

    private boolean mIsSupportAutoFocus;

    /**
     * Set once in destroy and never reset. After that, onResume returns early and startScanCode,
     * frame decoding and result delivery all do nothing.
     */
    private boolean mDestroyed;

    private boolean isFlashLightOpened;

    /**
     * True only between a successful onCameraOpen and the next onCameraClosed; a failed open also
     * sets it false.
     */
    private boolean mHasCameraOpened;

    /**
     * Makes onOpenCameraSuccess fire at most once per resume cycle; onResume clears it.
     */
    private boolean mHasDispatchOpenSuccess;

    /**
     * Makes onSurfaceChanged fire at most once per resume cycle; onResume clears it.
     */
    private boolean mHasDispatchSurfaceChanged;

    /**
     * A single shared instance, so removeCallbacks can cancel a pending run before a new one is
     * posted.
     */
    private final Runnable mRetryRunnable = this::startScanCode;

    public ScanCodeCameraView(Context context) {
        super(context);
        initConfiguration(context);
    }

    public ScanCodeCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfiguration(context);
    }

    public ScanCodeCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfiguration(context);
    }

    public void cancelAutoFocus() {
        if (mAccelerationSensor != null) {
            mAccelerationSensor.setAutoFocusEnabled(false);
        }
    }

    private void configureCameraSdk() {
        // Android 8.0 及以上且不在黑名单中的机型使用 camera2
        boolean useCamera2 = Build.VERSION.SDK_INT >= 26&&!CAMERA2_BLACKLIST.contains(Build.MODEL);
        // The two flags are always exact opposites, so exactly one camera API is selected. For
        // example, a listed model on API 30 gets camera1.
        CameraConfig.setUseCamera1(!useCamera2);
        CameraConfig.setUseCamera2(useCamera2);
        CameraConfig.setDebugEnabled(false);
        CameraConfig.setPreviewCallbackEnabled(true);
        CameraConfig.setSurfaceTextureEnabled(true);
        CameraConfig.setAutoFocusEnabled(true);
        CameraConfig.setTorchEnabled(true);
        LogUtils.d(TAG, "configureCameraSdk useCamera2=" + useCamera2);
    }

    private void destroy() {
        // Guards against running twice. The flag also stops decoder callbacks and frame handling
        // that arrive after teardown.
        if (mDestroyed) {
            return;
        }

        mDestroyed = true;

        if (mScanCodeDataManager != null) {
            mScanCodeDataManager.release();

            mScanCodeDataManager = null;
        }

        if (mCameraPreview != null) {
            // The preview is paused before it is destroyed, and then dropped so later calls see
            // null and return.
            mCameraPreview.onPause();

            mCameraPreview.onDestroy();

            mCameraPreview = null;
        }
    }

    private void dispatchOpenCameraSuccessIfNeeded() {
        // Needs all three: a camera that is open, no success report yet this cycle, and a
        // listener. If the listener is set only after the camera opened, nothing fires until
        // openCameraSuscessStatis calls this again.
        if (mHasCameraOpened && !mHasDispatchOpenSuccess && mListener != null) {
            mHasDispatchOpenSuccess = true;
            mListener.onOpenCameraSuccess();
        }
    }

    public AccelerationSensor getAccelerationSensor() {
        return mAccelerationSensor;
    }

    @Override
    public boolean isFlashLightOpened() {
        return isFlashLightOpened;
    }

    public boolean isSupportAutoFocus() {
        return mIsSupportAutoFocus;
    }

    private void initAccelerationSensor() {
        mAccelerationSensor = AccelerationSensor.getInstance();

        // The sensor comes from getInstance, so the listener is set on a shared object each time a
        // view is constructed.
        mAccelerationSensor.setListener(new AccelerationListener(this));
    }

    private void initCameraPreview(Context context) {
        mCameraPreview = new ZybCameraView(context);
        mCameraPreview.setSkipCheckPermission(true);
        mCameraPreview.setFacing(0);
        mCameraPreview.setFlashMode(0);
        mCameraPreview.setSizeStrategyFactory(new SizeStrategyFactory() {
            @Override
            public SizeStrategy createSizeStrategy(int type, ViewFinder viewFinder) {
                // Type 1 gets the largest-size strategy; every other type falls back to the
                // default strategy.
                if (type == 1) {
                    return new LargestSizeStrategy(viewFinder);
                }
                return new DefaultSizeStrategy(viewFinder);
            }
        });
        mCameraPreview.setCameraListener(new ZybCameraView.CameraListener() {
            @Override
            public void onCameraClosed() {
                ScanCodeCameraView.this.mHasCameraOpened = false;
            }

            @Override
            public void onPreviewFrameFailed(int state, String reason) {
                LogUtils.d(TAG, "onPreviewFrameFailed code=" + state + " message=" + reason);
                if (mListener != null) {
                    mListener.onSurfaceChangedStartPreviewError();
                }
            }

            @Override
            public void onSurfaceCreated(boolean failed, int scene, String reason) {
                if (failed && mListener != null) {
                    mListener.onSurfaceCreatedStartPreviewError();
                }
            }

            @Override
            public void onCameraOpen(int flashMode, boolean success, String durationMs) {
                LogUtils.d(TAG, "onCameraOpen apiVersion=" + flashMode + " success=" + success);
                // Records the open state before branching, so a failed open leaves
                // mHasCameraOpened false.
                ScanCodeCameraView.this.mHasCameraOpened = success;
                if (!success) {
                    if (mListener != null) {
                        mListener.onOpenCameraFail();
                    }
                    return;
                }
                // Autofocus support is read only after a successful open, so it stays at its last
                // value, false at first, until a camera opens.
                ScanCodeCameraView.this.mIsSupportAutoFocus = mCameraPreview.isSupportAutoFocus();
                ScanCodeCameraView.this.dispatchOpenCameraSuccessIfNeeded();
                // Posted rather than called directly, so the size check runs in a later message
                // pass, after the view may have been laid out.
                ScanCodeCameraView.this.postNotifySurfaceChanged();
                ScanCodeCameraView.this.startScanCode();
            }

            @Override
            public void onCameraError(int facing, int zoom, String message) {
                LogUtils.d(TAG, "onCameraError code=" + facing + " message=" + message);
                if (mListener != null) {
                    mListener.onOpenCameraFail();
                }
            }
        });
        mCameraPreview.setPermissionsListener(new ZybCameraView.PermissionsListener() {
            @Override
            public void onPermissionsGranted() {
                ScanCodeCameraView.this.startScanCode();
            }

            @Override
            public void onPermissionsDenied() {
                if (mListener != null) {
                    mListener.onOpenCameraFail();
                }
            }
        });
        mCameraPreview.setPreviewListener(new ZybCameraView.PreviewListener() {
            @Override
            public void onPreviewStarted(int durationMs, boolean success, String errorMessage) {

                if (success) {
                    ScanCodeCameraView.this.postNotifySurfaceChanged();
                    ScanCodeCameraView.this.startScanCode();
                } else if (mListener != null) {
                    mListener.onSurfaceChangedStartPreviewError();
                }
            }

            @Override
            public void onPreviewStopped() {

            }

            @Override
            public void onPreviewFrameChanged(int durationMs) {

            }

            @Override
            public void onPreviewFrame(PreviewFrame frame) {
                // Once destroyed, mScanCodeDataManager is null, so this check keeps decode from
                // being called on it.
                if (frame == null || mDestroyed) {
                    return;
                }
                // The decoder gets the frame rect from PreviewFrameProvider together with the
                // current view width and height.
                mScanCodeDataManager.decode(frame, PreviewFrameProvider.getFrameRect(), getWidth(), getHeight());
            }

            @Override
            public void onPreviewError() {
                if (mListener != null) {
                    mListener.onSurfaceChangedStartPreviewError();
                }
            }
        });
        mCameraPreview.setFocusListener(new ZybCameraView.FocusListener() {
            @Override
            public void onFocusSuccess(boolean auto, float scaleX, float scaleY) {
                // A focus success turns on autofocus in the sensor, and a failure turns it off.
                // onResume and cancelAutoFocus also turn it off.
                if (getAccelerationSensor() != null) {
                    getAccelerationSensor().setAutoFocusEnabled(true);
                }
            }

            @Override
            public void onFocusFailed(boolean auto, float scaleX, float scaleY) {
                if (getAccelerationSensor() != null) {
                    getAccelerationSensor().setAutoFocusEnabled(false);
                }
            }
        });
        addView(mCameraPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void initConfiguration(Context context) {
        setClipChildren(false);

        // The decoder is created before the preview, so it already exists when the preview
        // listener that calls decode without a null check is registered.
        configureCameraSdk();
        initAccelerationSensor();
        initScanCodeManager();
        initCameraPreview(context);
    }

    private void initScanCodeManager() {
        mScanCodeDataManager = new ScanCodeDataManager();
        mScanCodeDataManager.setResultCallback(result -> {
            // Results that arrive after destroy are dropped and never reach the listener.
            if (mDestroyed) {
                return;
            }
            if (mListener != null) {
                mListener.onScanCodeSuccess(result);
            }
        });
    }

    private void notifySurfaceChangedIfNeeded() {
        // If the view has no size yet, this returns without setting the flag, so a later
        // onSizeChanged with positive sizes can still send the notice.
        if (mHasDispatchSurfaceChanged || mListener == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        mHasDispatchSurfaceChanged = true;

        mListener.onSurfaceChanged(PreviewFrameProvider.getFrameRect());
    }

    /**
     * 异步检查宽高后再通知上层。
     */
    private void postNotifySurfaceChanged() {
        post(this::notifySurfaceChangedIfNeeded);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mAccelerationSensor != null) {
            mAccelerationSensor.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        removeCallbacks(mRetryRunnable);

        destroy();

        if (mAccelerationSensor != null) {
            mAccelerationSensor.stop();
        }
    }

    @Override
    public void onResume() {
        if (mDestroyed || mCameraPreview == null) {
            return;
        }
        if (mAccelerationSensor != null) {
            // Starts a fresh cycle: the sensor is reset with autofocus off until the next focus
            // success turns it on.
            mAccelerationSensor.reset();
            mAccelerationSensor.setAutoFocusEnabled(false);
        }

        mHasDispatchOpenSuccess = false;
        mHasDispatchSurfaceChanged = false;

        mCameraPreview.onResume();

        // Scanning does not start here directly. It starts through the delayed retry, 100 ms from
        // now.
        retryOperation();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A resize to zero width or height is ignored. Otherwise the one-time surface notice goes
        // out if it has not been sent this cycle.
        if (w > 0 && h > 0) {
            notifySurfaceChangedIfNeeded();
        }
    }

    @Override
    public void openCameraSuscessStatis() {
        // Lets the caller re-run the open-success dispatch, for example after setting a listener
        // once the camera is already open.
        dispatchOpenCameraSuccessIfNeeded();
    }

    @Override
    public void retryOperation() {
        // Removing before posting merges repeated calls. Calls at 0 ms and 60 ms lead to one
        // startScanCode at about 160 ms.
        removeCallbacks(mRetryRunnable);
        postDelayed(mRetryRunnable, RETRY_DELAY_MILLIS);
    }

    @Override
    public void setListener(ScanCodeCamera.Listener listener) {
        mListener = listener;
    }

    public void touchFocus(Point p) {
        // Does nothing when there is no preview or the camera reports no focus-area support. The
        // point's x and y are passed through unchanged.
        if (mCameraPreview != null && mCameraPreview.isSupportFocusArea()) {
            mCameraPreview.getCameraView().setFocusArea(p.x, p.y);
        }
    }

    @Override
    public void turnOffFlashLight() {
        if (mCameraPreview == null) {
            return;
        }
        mCameraPreview.setFlashMode(0);
        syncFlashLightStatus();
    }

    @Override
    public void turnOnFlashLight() {
        // When flash is unsupported this returns silently, so the listener gets no
        // onFlashLightStatus call.
        if (mCameraPreview == null || !mCameraPreview.isSupportFlash()) {
            return;
        }
        mCameraPreview.setFlashMode(1);
        syncFlashLightStatus();
    }

    private void startScanCode() {
        if (!mDestroyed && mScanCodeDataManager != null) {
            mScanCodeDataManager.start();
        }
    }

    private void syncFlashLightStatus() {
        // The state is read back from the preview's flash mode instead of assumed, so the cached
        // flag is true only when that mode is 1.
        isFlashLightOpened = mCameraPreview != null && mCameraPreview.getFlashMode() == 1;
        if (mListener != null) {
            mListener.onFlashLightStatus(isFlashLightOpened);
        }
    }
}
