/*
 * Hosts an IrregularCropView for choosing a crop area on a photo and applies rotation and a fit
 * scale to it. The constructor inflates the crop layout into this frame and finds the crop view
 * only for an Activity context, and the methods that use mCropView without a null check rely on
 * that. setPhotoInfo loads a bitmap asynchronously when the path changes, or just refreshes the
 * crop points and rotation for the same path, and setCropStateChanged applies a similar update
 * directly. currentPath, currentRotation and currentScale carry state between these calls, and
 * back and save clear the crop view and hide this frame after 100 ms.
 */
package com.dradenor.doc_common.ui.crop;

import logging.Logger;

import com.baidu.homework.common.ui.dialog.DialogUtil;

import display.DensityUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.dradenor.doc_common.R;
import com.dradenor.gson.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PaperCropView extends FrameLayout implements View.OnClickListener {

    protected Activity mActivity;
    protected Context mContext;
    protected View mRootView;
    public int selectedItem;

    String TAG = "PaperCropView";
    protected int mResId;
    IrregularCropView mCropView;

    /**
     * Padding in pixels around the image inside the crop view: mLeft is used on both sides, mTop
     * above and mBottom below, and scaleCalculate subtracts the same values to get the usable
     * area.
     */
    final int mLeft = DensityUtil.dp(20.0f);
    final int mTop = DensityUtil.dp(16.0f);
    final int mBottom = DensityUtil.dp(28.0f);
    private ClickEvent mClickEvent;
    /**
     * Save progress marker: handleSave sets it to 1, and save only proceeds when it is 2.
     */
    private int mReqStep;
    /**
     * 对话框工具
     */
    DialogUtil mDialogUtil = new DialogUtil();
    private int mOriginWidth;
    private int mOriginHeight;
    private String mOcrTyp = "1";

    /**
     * Rotation in degrees and scale last applied to the crop view; the scale is either 1 or a
     * fitted value from scaleCalculate.
     */
    float currentRotation = 0;
    float currentScale = 1;
    private Bitmap mBitmap;
    private Logger log = Logger.forTag(TAG);

    public PaperCropView(Context context) {
        this(context, null);
    }

    public PaperCropView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaperCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mResId = R.layout.paper_edit_crop_activity_layout;
        initView(context);
    }

    private void clear() {
        if (mCropView != null) {
            mCropView.clear();
        }
    }

    private void clickBack() {
    }

    /**
     * Shows a progress dialog, then maps the crop points from view coordinates to the original
     * image width and serializes them to JSON. It returns early when the crop view or activity is
     * missing, or when the crop view has not been measured yet.
     */
    private void handleSave() {
        if (mCropView == null || mActivity == null) {
            return;
        }

        mDialogUtil.show(mActivity, "图片处理中", true);
        mReqStep = 1;

        if (mCropView.getMeasuredWidth() <= 0) {
            return;
        }

        ArrayList<Point> points = mCropView.getCropPointList();
        // Example: an mOriginWidth of 1000 and a usable width of 500 give a scale of 2, so the
        // point (100, 50) becomes (200, 100); a non-positive scale leaves the points unchanged.
        float scale = mOriginWidth * 1.0f / (mCropView.getMeasuredWidth() - DensityUtil.dp(mLeft * 2));

        if (!(scale <= 0)) {
            for (Point point : points) {
                point.x = (int) (point.x * scale);
                point.y = (int) (point.y * scale);
            }
        }

        String json = GsonUtils.toJson(points);
        if (TextUtils.isEmpty(json)) {
            return;
        }
    }

    /**
     * The layout is inflated and the crop view looked up only for an Activity context; any other
     * context leaves mActivity, mRootView and mCropView null.
     */
    protected void initView(Context context) {
        mContext = context;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            mRootView = LayoutInflater.from(context).inflate(mResId, this, true);
            mCropView = findViewById(R.id.crop_view);
        }
    }

    public boolean isModify() {
        if (mCropView == null) {
            return false;
        }
        return mCropView.isModify();
    }

    public boolean onBackPressed() {
        if (getVisibility() == VISIBLE) {
            clickBack();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Runs only in step 2: it dismisses the dialog, clears the crop view and hides this frame 100
     * ms later.
     */
    private void save() {
        if (mReqStep != 2) {
            return;
        }

        if (mDialogUtil != null) {
            mDialogUtil.dismiss();
        }

        clear();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                PaperCropView.this.setVisibility(GONE);
            }
        }, 100);
    }

    public void back() {
        clear();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                PaperCropView.this.setVisibility(GONE);
            }
        }, 100);
    }

    /**
     * Returns the factor that fits the image into the padded area once it is turned a quarter
     * turn, so the image height is measured against the usable width. Any non-positive size, or a
     * square image, yields 1. Example: a usable area 300 wide and 500 high with an 800 by 400
     * image gives min(300/400, 500/800) = 0.625.
     */
    public float scaleCalculate() {
        int viewH = mCropView.getHeight() - mTop - mBottom;
        int viewW = mCropView.getWidth() - mLeft * 2;
        int imageH = mCropView.getImageHeight();
        int imageW = mCropView.getImageWidth();
        if (viewH <= 0 || viewW <= 0 || imageH <= 0 || imageW <= 0) {
            return 1;
        }

        if (imageW == imageH)
            return 1;

        float scale = 1;
        if (imageW < imageH) {
            scale = viewW * 1.0f / imageH;
            scale = Math.max(0, scale);
        } else {
            float scaleH = viewW * 1.0f / imageH;
            float scaleW = viewH * 1.0f / imageW;
            scale = Math.min(scaleH, scaleW);
            scale = Math.max(0, scale);
        }

        return scale;
    }

    public void setClickEvent(ClickEvent clickEvent) {
    }

    public void setCropChangedListener(CropCallback cropListener) {
        IrregularCropView cropView = mCropView;
        cropView.setCropChangedListener(cropListener);
    }

    /**
     * Rect is a JSON point list; it is applied only when it differs from the JSON of the current
     * points, and an empty string selects the full area. Each change of rotation toggles the
     * scale: from 1 it becomes the fitted value, otherwise it returns to 1, so going from 0 to 90
     * applies the fit and going from 90 to 180 restores 1.
     */
    public void setCropStateChanged(float rotation, String rect) {
        String rectJson = GsonUtils.toJson(mCropView.getCropPointList());
        if (!TextUtils.equals(rect, rectJson)) {
            if (TextUtils.isEmpty(rect)) {
                mCropView.cropFullArea();
            } else {
                Type type = new TypeToken<ArrayList<Point>>() {
                }.getType();
                ArrayList<Point> points = (ArrayList<Point>) GsonUtils.fromJson(rect, type);
                mCropView.updateCropRect(points);
            }
        }

        if (currentRotation == rotation) {
            return;
        }
        currentRotation = rotation;

        if (currentScale == 1) {
            currentScale = scaleCalculate();
        } else {
            currentScale = 1;
        }
        mCropView.setScaleX(currentScale);
        mCropView.setScaleY(currentScale);
        mCropView.setRotation(currentRotation);
    }

    String currentPath = "";

    /**
     * Special cropRect values: all selects the full area, while none or empty keep the crop view's
     * current points, and anything else is parsed as a JSON point list. An empty filePath or a
     * missing crop view makes the call do nothing.
     */
    public void setPhotoInfo(String next, final String filePath, final float roatate, final String cropRect) {


        if (mCropView == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        if (!TextUtils.equals(currentPath, filePath)) {
            currentPath = filePath;
            // A new path hides the crop view until the loaded bitmap has been set, scaled and
            // rotated.
            mCropView.setVisibility(INVISIBLE);
            CropBitmapLoader.load(getContext(), filePath, new CropBitmapLoader.Callback() {
                @Override
                public void onLoaded(final Bitmap bitmap) {
                    if (mCropView != null) {
                        // Posting through the crop view runs the update on the UI thread, whatever
                        // thread the loader calls back on.
                        mCropView.post(new Runnable() {
                            @Override
                            public void run() {
                                mCropView.setBitmapAndPadding(bitmap, mLeft, mTop, mLeft, mBottom);
                                mDialogUtil.dismiss();
                                if (TextUtils.isEmpty(cropRect) || "all".equals(cropRect) || "none".equals(cropRect)) {
                                } else {
                                    Type type = new TypeToken<ArrayList<Point>>() {
                                    }.getType();
                                    ArrayList<Point> points = (ArrayList<Point>) GsonUtils.fromJson(cropRect, type);
                                    mCropView.updateCropRect(points);
                                }
                                // There is nothing to transform when the rotation is unchanged, is
                                // a whole number of half turns and the scale is already 1, so the
                                // view is just shown.
                                if (currentRotation == roatate && currentRotation % 180 == 0 && currentScale == 1) {
                                    mCropView.setVisibility(VISIBLE);
                                    return;
                                }
                                // Example: 450 becomes 90. Since 90 % 180 is not 0, the fitted
                                // scale for the new image is applied.
                                currentRotation = roatate % 360;
                                if (currentRotation % 180 != 0) {
                                    currentScale = scaleCalculate();
                                } else {
                                    currentScale = 1;
                                }
                                mCropView.scaleImage(currentScale);
                                mCropView.setRotation(currentRotation);
                                mCropView.setVisibility(VISIBLE);
                            }
                        });
                    }
                }
            });
        } else {
            // For the same path only the crop points and rotation are refreshed, without reloading
            // the bitmap.
            String rectJson = GsonUtils.toJson(mCropView.getCropPointList());
            log.debug("setPhotoInfo rect: " + cropRect + " toJson: " + rectJson + " equals: " + TextUtils.equals(cropRect, rectJson));
            if (!TextUtils.equals(cropRect, rectJson)) {
                if ("all".equals(cropRect)) {
                    mCropView.cropFullArea();
                } else if (TextUtils.isEmpty(cropRect) || "none".equals(cropRect)) {
                } else {
                    Type type = new TypeToken<ArrayList<Point>>() {
                    }.getType();
                    ArrayList<Point> points = (ArrayList<Point>) GsonUtils.fromJson(cropRect, type);
                    mCropView.updateCropRect(points);
                }
            }
            log.debug("scaleImage rotation: " + currentRotation + " roatate: " + roatate);

            // Returning here also skips the setVisibility(VISIBLE) at the end of the method.
            if (currentRotation == roatate) {
                return;
            }
            currentRotation = roatate % 360;
            // A fitted scale is applied only when moving from scale 1 to a quarter-turn angle: 90
            // from scale 1 fits, while 180, or 270 reached from a fitted 90, resets the scale to
            // 1.
            if (currentScale == 1 && currentRotation % 180 != 0) {
                currentScale = scaleCalculate();
            } else {
                currentScale = 1;
            }
            mCropView.scaleImage(currentScale);
            log.debug("scaleImage set: " + currentScale);
            mCropView.setRotation(currentRotation);
        }
        // For a new path this frame is shown right away, while the crop view stays invisible until
        // loading finishes.
        setVisibility(VISIBLE);

    }

    public interface ClickEvent {

    }

}
