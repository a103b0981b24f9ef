/*
 * Draws a scan overlay on top of a camera preview. It dims everything around a frame rectangle
 * with translucent black and marks the four corners with one bitmap turned by 0, 90, -90 and 180
 * degrees. A scan-line bitmap then moves down through the frame. The frame rectangle is taken once
 * from PreviewFrameProvider during construction, and nothing is drawn until it is non-null. Each
 * onDraw paints the mask and corners first, then the line. The line step posts a delayed
 * invalidate around the frame, so the view keeps redrawing itself every few milliseconds while
 * attached, carrying the line position in mYellowFlagSlide and mYellowFlagRect.
 */
package com.lantatec.yzune.wakeupschedule.aaa.widget.scancodeview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lantatec.yzune.wakeupschedule.R;
import com.lantatec.yzune.wakeupschedule.chooser.utils.LogUtils;

import display.DensityUtil;
import preview.PreviewFrameProvider;

public class ScanCodeFocusView extends View {

    private static final String TAG = "ScanCodeFocusView";
    /**
     * Distance the scan line moves down on each drawn frame.
     */
    private static final int YELLOW_FLAG_SLIDE_DISTANCE = DensityUtil.dpToPx(2f);
    /**
     * Margin added around the region passed to postInvalidateDelayed, so pixels just outside the
     * frame and the line are repainted too.
     */
    private static final int YELLOW_FLAG_REFRESH_EXTRA_DISTANCE = DensityUtil.dpToPx(5f);
    /**
     * Inset of the scan line from the frame's left and right edges, before rectOffset widens it
     * again.
     */
    private static final int YELLOW_FLAG_INTERVAL_DISTANCE = DensityUtil.dpToPx( 2f);
    private static final long REFRESH_YELLOW_FLAG_VIEW_DELAY_TIME = 5L;
    /**
     * Mask alpha out of 255, so 153 gives 60% opaque black.
     */
    private static final int NOT_FOCUS_AREA_VIEW_ALPHA = 153;

    private Paint mNotFocusAreaViewPaint;
    private Paint mFocusAreaLineViewPaint;



    private Paint mYellowFlagPaint;
    private Rect mYellowFlagRect;
    private Bitmap mYellowBitmap;

    private Rect mPreviewFrameRect;

    /**
     * Top of the scan line in view pixels; 0 means the line has not been placed yet, which
     * drawYellowFlagView uses to run its setup branch.
     */
    private int mYellowFlagSlide;
    /**
     * While true, onDraw draws nothing and so also stops posting refreshes, which ends the
     * animation loop until the next onDraw.
     */
    private boolean isOnDetached;

    private Paint anglePressedPaint = new Paint();
    private int anglePadding = 0;;
    private final int anglePressedColor = getResources().getColor(R.color.app_theme_color);

    private Paint mFocusAreaAngleViewPaint;
    /**
     * Half of the 3dp stroke width, set in initConfiguration; each corner bitmap is pushed outward
     * from the corner box by this much.
     */
    float areaLinePadding = 0;


    /**
     * Pixels by which the corner box grows past the frame and by which the scan line widens toward
     * the frame edges.
     */
    private int rectOffset = 2;
    /**
     * Top-left corner mark; the other three corners are rotated copies made on every draw.
     */
    private Bitmap mLeftTopBevel = BitmapFactory.decodeResource(getResources(), R.drawable.widget_scancode_qrcode_border);

    public ScanCodeFocusView(Context context) {
        super(context);
        LogUtils.d(TAG,"ScanCodeFocusView(Context context)");
        initConfiguration();
    }

    public ScanCodeFocusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LogUtils.d(TAG,"ScanCodeFocusView(Context context, @Nullable AttributeSet attrs)");
        initConfiguration();
    }

    public ScanCodeFocusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LogUtils.d(TAG,"ScanCodeFocusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr");
        initConfiguration();
    }

    private void drawBasicAreaView(Canvas canvas) {
        LogUtils.d(TAG,"drawBasicAreaView");
        drawNotFocusAreaView(canvas);
        drawFocusAreaLineView(canvas);
    }

    private void drawFocusAreaLineView(Canvas canvas) {
        mFocusAreaLineViewPaint.setStyle(Paint.Style.STROKE);
        // The corner box is the frame grown by rectOffset on each side, e.g. a frame (100, 200,
        // 500, 600) gives (98, 198, 502, 602).
        RectF rect = new RectF(mPreviewFrameRect.left - rectOffset, mPreviewFrameRect.top - rectOffset, mPreviewFrameRect.right + rectOffset, mPreviewFrameRect.bottom + rectOffset);

        //左上
        canvas.drawBitmap(mLeftTopBevel, rect.left - areaLinePadding, rect.top - areaLinePadding, mFocusAreaLineViewPaint);
        //右上
        Bitmap rightTop = rotateBitmap(mLeftTopBevel, 90);
        // Right-aligned by subtracting the bitmap width from the box's right edge, then shifted
        // outward by areaLinePadding.
        canvas.drawBitmap(rightTop, rect.right - mLeftTopBevel.getWidth() + areaLinePadding, rect.top - areaLinePadding, mFocusAreaLineViewPaint);
        //左下
        Bitmap leftBottom = rotateBitmap(mLeftTopBevel, -90);
        // Bottom-aligned by subtracting the bitmap height from the box's bottom edge.
        canvas.drawBitmap(leftBottom, rect.left - areaLinePadding, rect.bottom - mLeftTopBevel.getHeight() + areaLinePadding, mFocusAreaLineViewPaint);
        //右下
        Bitmap rightBottom = rotateBitmap(mLeftTopBevel, 180);
        canvas.drawBitmap(rightBottom, rect.right - mLeftTopBevel.getWidth() + areaLinePadding, rect.bottom - mLeftTopBevel.getHeight() + areaLinePadding, anglePressedPaint);

    }

    /**
     * The four strips tile the view without overlapping: a full-width top strip, left and right
     * strips between, and a full-width bottom strip. Each reaches 2px inside the frame, so the
     * frame's edge pixels are dimmed too.
     */
    private void drawNotFocusAreaView(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), mPreviewFrameRect.top+2, mNotFocusAreaViewPaint);
        canvas.drawRect(0, mPreviewFrameRect.top+2, mPreviewFrameRect.left+2, mPreviewFrameRect.bottom-2, mNotFocusAreaViewPaint);
        canvas.drawRect(mPreviewFrameRect.right-2, mPreviewFrameRect.top+2, getWidth(), mPreviewFrameRect.bottom-2, mNotFocusAreaViewPaint);
        canvas.drawRect(0, mPreviewFrameRect.bottom-2, getWidth(), getHeight(), mNotFocusAreaViewPaint);
    }

    private void drawYellowFlagView(Canvas canvas) {
          /*
        "mYellowFlagSlide == 0"  这个判断条件是只有在第一次会进去
         */
        if (mYellowFlagSlide == 0) {
            mYellowFlagSlide = mPreviewFrameRect.top-DensityUtil.dpToPx(
                    20f)
            ;
            mYellowFlagRect.left = mPreviewFrameRect.left + YELLOW_FLAG_INTERVAL_DISTANCE-rectOffset;
            mYellowFlagRect.right = mPreviewFrameRect.right - YELLOW_FLAG_INTERVAL_DISTANCE+rectOffset;
            mYellowBitmap = getYellowFlagBitmap();
            LogUtils.d(TAG,"drawYellowFlagView  mYellowFlagSlide == 0");
        }

        // With frame top T, the first drawn line therefore starts at T - 20dp + 2dp = T - 18dp.
        mYellowFlagSlide += YELLOW_FLAG_SLIDE_DISTANCE;

        // reached the lower limit: start again from the top of the frame
        if (mYellowFlagSlide >= mPreviewFrameRect.bottom - DensityUtil.dpToPx(70f)) {
            // A frame that hits the limit draws no line, but it still schedules the next refresh,
            // so the line reappears from the frame top.
            mYellowFlagSlide = mPreviewFrameRect.top;
            refreshView();
            LogUtils.d(TAG,"mYellowFlagSlide >= mPreviewFrameRect.bottom");
            return;
        }

        /****
         * 更新黄颜色slide的top和bottom作为bitmap要drawn的区域（也就是要显示的区域）
         */
        mYellowFlagRect.top = mYellowFlagSlide;
        // The line is 67dp tall; passing null as the source rect scales the whole bitmap into this
        // box.
        mYellowFlagRect.bottom = mYellowFlagSlide + DensityUtil.dpToPx(67f);

        if (mYellowBitmap != null) {
            canvas.drawBitmap(mYellowBitmap, null, mYellowFlagRect, mYellowFlagPaint);
        } else {
            // Without a bitmap the line is skipped, but the refresh is still posted, so onDraw
            // keeps retrying the load.
            LogUtils.d(TAG,"mYellowBitmap == null");
            refreshView();
            return;
        }

        refreshView();
    }

    private Rect getPreviewFrameRect() {
        return mPreviewFrameRect;
    }

    private Bitmap getYellowFlagBitmap() {
        Bitmap bitmap = null;
        try {
            // A drawable that is not a BitmapDrawable makes the cast throw; any exception is
            // swallowed and null is returned, which callers treat as "try again later".
            bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.widget_scancode_scan_line_normal)).getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Shared by all three constructors; it must run before any onDraw because the paints and
     * mYellowFlagRect are created here.
     */
    private void initConfiguration() {
        //扫描区域 不聚焦画笔
        mNotFocusAreaViewPaint = new Paint();
        mNotFocusAreaViewPaint.setColor(Color.BLACK);
        mNotFocusAreaViewPaint.setAlpha(NOT_FOCUS_AREA_VIEW_ALPHA);
        mNotFocusAreaViewPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        //扫描区域 聚焦画笔
        mFocusAreaLineViewPaint = new Paint();
        mFocusAreaLineViewPaint.setColor(Color.WHITE);
        //扫描区域 聚焦 直线 宽度
        mFocusAreaLineViewPaint.setStrokeWidth(DensityUtil.dpToPx(3f));
        areaLinePadding = DensityUtil.dpToPx(3f)/2f;
        mFocusAreaLineViewPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mFocusAreaLineViewPaint.setStrokeJoin(Paint.Join.ROUND);

        //扫描区域 黄色移动条画笔
        mYellowFlagPaint = new Paint();
        mYellowFlagPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mYellowFlagPaint.setDither(true);
        mYellowFlagPaint.setFilterBitmap(true);

        //扫描区域 黄色移动条位置
        mYellowFlagRect = new Rect();

        anglePressedPaint.setColor(anglePressedColor);
        anglePressedPaint.setAntiAlias(true);


        // Has an effect only if the provider returns non-null; otherwise onDraw returns early
        // until setPreviewFrameRect receives a rect.
        setPreviewFrameRect(
            PreviewFrameProvider.getFrameRect()
        );

        initYellowFlagBitmap();
    }

    private void initYellowFlagBitmap() {
        if (mYellowBitmap == null) {
            mYellowBitmap = getYellowFlagBitmap();
        }
    }

    private void refreshView() {
        // Invalidates, after 5 ms, only the band from just above the frame down to the current
        // line bottom plus margin. Because every path of drawYellowFlagView ends here, this forms
        // the animation loop.
        postInvalidateDelayed(REFRESH_YELLOW_FLAG_VIEW_DELAY_TIME,
                mPreviewFrameRect.left - YELLOW_FLAG_REFRESH_EXTRA_DISTANCE,
                mPreviewFrameRect.top - YELLOW_FLAG_REFRESH_EXTRA_DISTANCE,
                mPreviewFrameRect.right + YELLOW_FLAG_REFRESH_EXTRA_DISTANCE,
                mYellowFlagRect.bottom + YELLOW_FLAG_REFRESH_EXTRA_DISTANCE);
    }

    /**
     * 旋转图片
     */
    private Bitmap rotateBitmap(Bitmap src, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Returns a new filtered bitmap on each call; a 90 or -90 degree turn swaps width and
        // height.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isOnDetached = false;
        LogUtils.d(TAG," onAttachedToWindow()");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isOnDetached = true;
        LogUtils.d(TAG," onDetachedFromWindow()");
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtils.d(TAG,"onDraw(Canvas canvas)");

        // Returning here also skips refreshView, so the redraw loop stops once detached.
        if (isOnDetached) {
            LogUtils.d(TAG,"onDraw(Canvas canvas)  isOnDetachedFromWindow");
            return;
        }

        if (getPreviewFrameRect() == null) {
            LogUtils.d(TAG,"getPreviewFrameRect() == null");
            return;
        }

        // Retries the bitmap load if an earlier attempt returned null.
        initYellowFlagBitmap();
        // Mask and corners are painted before the line so the line appears over them.
        drawBasicAreaView(canvas);
        drawYellowFlagView(canvas);
    }

    public void setPreviewFrameRect(Rect previewFrameRect) {
        // Only the first non-null rect is kept, and later calls are ignored, including ones with a
        // changed frame. The object itself is held, so later changes made to it by other code show
        // up in drawing.
        if (previewFrameRect != null && mPreviewFrameRect == null) {
            mPreviewFrameRect = previewFrameRect;
        }
    }
}
