/*
 * Combines a camera preview and the focus overlay in one FrameLayout and relays camera events to a
 * single ScanCodeViewListener. The camera view is created in code and added to the inflated
 * container. It reports back through the ScanCodeCamera.Listener methods here, which log and,
 * where a listener is set, forward. Flash light, resume and retry calls pass straight to the
 * camera view. The overlay is shown when the surface changes and hidden when starting the preview
 * after a surface change fails.
 */
package com.lantatec.yzune.wakeupschedule.aaa.widget.scancodeview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.Result;
import com.lantatec.yzune.wakeupschedule.R;
import com.lantatec.yzune.wakeupschedule.chooser.utils.LogUtils;

public class ScanCodeView extends FrameLayout implements ScanCodeCamera.Listener {
    private static final String TAG ="ScanCodeView";
    private ScanCodeCamera mScanCodeCameraView;
    private ScanCodeFocusView mScanCodeFocusView;

    /**
     * Optional; every forwarding method null-checks it, so events that arrive before setListener
     * are dropped.
     */
    private ScanCodeViewListener mListener;

    public ScanCodeView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ScanCodeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        LogUtils.d(TAG,"ScanCodeView(@NonNull Context context, @Nullable AttributeSet attrs)");
    }

    public ScanCodeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        LogUtils.d(TAG,"ScanCodeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)");

    }

    private void hideFocusView() {
        mScanCodeFocusView.setVisibility(INVISIBLE);
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the layout's children here, so findViewById on
        // the result finds the container and overlay.
        View rootView = View.inflate(context, R.layout.widget_scancode_layout_scan_code_view, this);
        FrameLayout rootContainer = rootView.findViewById(R.id.widget_scancode_layout_scan_code_view_root_container);
        // Created in code and stretched to fill the container; the overlay, by contrast, comes
        // from the layout.
        ScanCodeCameraView cameraView = new ScanCodeCameraView(context);
        mScanCodeCameraView = cameraView;
        rootContainer.addView(cameraView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mScanCodeFocusView = rootView.findViewById(R.id.widget_scancode_layout_scan_code_view_focus_view);
        // Set last, after both views exist, so callbacks can safely touch mScanCodeFocusView.
        mScanCodeCameraView.setListener(this);
    }

    private void showFocusView() {
        mScanCodeFocusView.setVisibility(VISIBLE);
    }

    public void closeFlashLight() {
        mScanCodeCameraView.turnOffFlashLight();
    }

    public boolean isOpenFlashLight() {
        return mScanCodeCameraView.isFlashLightOpened();
    }

    @Override
    public void onFlashLightStatus(boolean status) {
        if (mListener != null) {
            mListener.onFlashLightStatus(status);
        }
    }

    @Override
    public void onOpenCameraFail() {
        LogUtils.d(TAG,"onOpenCameraFail()");
        if (mListener != null) {
            mListener.onOpenCameraFail();
        }
    }

    @Override
    public void onOpenCameraSuccess() {
        LogUtils.d(TAG,"onOpenCameraSuccess()");
        if (mListener != null) {
            mListener.onOpenCameraSuccess();
        }
    }

    public void onResume() {
        mScanCodeCameraView.onResume();
    }


    @Override
    public void onScanCodeSuccess(Result res) {
        LogUtils.d(TAG,"onScanCodeSuccess(Result result)");
        if (mListener != null) {
            mListener.onScanCodeSuccess(res);
        }
    }

    /**
     * Only logs; nothing reaches the listener.
     */
    public void onStopPreviewError() {
        LogUtils.d(TAG,"onStopPreviewError()");
    }

    @Override
    public void onSurfaceChanged(Rect previewFrameRect) {
        // The rect is passed only to the listener; the overlay keeps the frame it took from
        // PreviewFrameProvider.
        showFocusView();
        LogUtils.d(TAG," onSurfaceChanged(Rect previewFrameRect)");
        if (mListener != null) {
            mListener.onSurfaceChanged(previewFrameRect);
        }
    }

    public void onSurfaceChangedError() {
        LogUtils.d(TAG,"onSurfaceChangedError()");
        if (mListener != null) {
            // Forwarded under the listener's differently named onSurfaceChangeError.
            mListener.onSurfaceChangeError();
        }
    }

    @Override
    public void onSurfaceChangedStartPreviewError() {
        // The overlay is hidden, but the listener is not told of this failure.
        hideFocusView();
        LogUtils.d(TAG,"onSurfaceChangedStartPreviewError()");
    }

    public void onSurfaceCreatedError() {
        LogUtils.d(TAG,"onSurfaceCreatedError()");
        if (mListener != null) {
            mListener.onSurfaceCreateError();
        }
    }

    @Override
    public void onSurfaceCreatedStartPreviewError() {
        // Only logged; neither the listener nor the overlay is affected.
        LogUtils.d(TAG," onSurfaceCreatedStartPreviewError()");
    }

    public void openCameraSuscessStatis() {
        if (mScanCodeCameraView != null) {
            mScanCodeCameraView.openCameraSuscessStatis();
        }
    }

    public void openFlashLight() {
        mScanCodeCameraView.turnOnFlashLight();
    }

    public void retryOperation() {
        mScanCodeCameraView.retryOperation();
    }

    /**
     * Replaces any earlier listener; passing null stops all forwarding.
     */
    public void setListener(ScanCodeViewListener listener) {
        this.mListener = listener;
    }

    /**
     * onSurfaceCreateError and onSurfaceChangeError are raised through onSurfaceCreatedError and
     * onSurfaceChangedError. The other methods mirror the camera callbacks of the same name.
     */
    public interface ScanCodeViewListener {

        void onScanCodeSuccess(Result res);

        void onSurfaceChanged(Rect previewFrameRect);

        void onSurfaceChangeError();

        void onSurfaceCreateError();

        void onOpenCameraSuccess();

        void onOpenCameraFail();

        void onFlashLightStatus(boolean status);
    }
}
