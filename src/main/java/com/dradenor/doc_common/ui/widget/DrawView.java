/*
 * Lets the user draw freehand strokes over a bitmap that is fitted and centered in the view, and
 * hands zoom and pan to ZoomMoveHelper. Each one-finger gesture builds two paths. The first is a
 * preview in view-rect coordinates, drawn live in the translucent pen color. The second is a
 * TouchPath in bitmap pixels, kept in TouchPathLayer.paths and painted white into an off-screen
 * layer bitmap of the image's size when the finger lifts. back and forward move strokes between
 * paths and undone, then repaint that layer from scratch. applyTouchLayer merges the layer over a
 * background at image size. setBackgroundResource must be called first, because most drawing and
 * touch handling stay inert until an image size and a layout exist.
 */
package com.dradenor.doc_common.ui.widget;

import logging.Logger;

import display.DensityUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.List;

public class DrawView extends ViewGroup {

    public static final String TAG = "DrawView";

    private static final Logger log = Logger.forTag(TAG);

    /**
     * Default stroke width in dp; initDrawView converts it to px.
     */
    private static final int PATH_WIDTH = 10;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ProgressCallback mCallback;

    /**
     * 图片区域
     */
    private Rect mImageRect;

    /**
     * 笔画宽度
     * 这个宽度是用px为单位的，用dp来表示的话需要dp2px(PATH_WIDTH)
     */
    private int mPaintWidth;

    // Bitmap 笔迹
    private Bitmap mBmTouchLayer;
    /**
     * Canvas bound to mBmTouchLayer; resetBmTouchLayer creates both together.
     */
    private Canvas mTouchCanvas;

    // Bitmap 图片
    private Bitmap mBmBaseLayer;
    /**
     * Pixel size of the base bitmap. Zero means no image, and touch handling, layout and layer
     * allocation return early in that case.
     */
    private int mImageWidth;
    private int mImageHeight;

   //笔迹操作控件
    private TouchPathLayer mTouchPathLayer;
    /**
     * Last point of the stored stroke, in bitmap pixels; it is the control point for the next
     * quadTo.
     */
    private float mPreX;
    private float mPreY;
    private TouchPath mTouchPath;

    /**
     * Displayed image width divided by bitmap width, set in onLayout and 0 before the first
     * layout. Dividing a view-rect distance by it gives bitmap pixels.
     */
    private float mRatioWidthHeight;

    //手势控制类
    private ZoomMoveHelper mZoomMoveImpl;

    //e笔颜色
    private final int mEColor;

    // 临时笔
    private float mTempPreX;
    private float mTempPreY;
    /**
     * Live preview stroke in view-rect coordinates. It is reused across gestures and reset on lift
     * or when a second finger lands.
     */
    private TouchPath mTouchTemp;

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The color string is ARGB, so the leading A3 is a partial alpha that lets the image show
        // through the preview.
        mEColor = Color.parseColor("#A32655FE");

        initDrawView();
    }


    /**
     * Sets the paint for the stroke's layer and draws the stroke. The preview uses the pen color
     * at its raw width because it lives in view-rect space. A stored stroke is white, with its
     * width divided by the ratio so it keeps the same on-screen thickness once the bitmap is
     * scaled into mImageRect. Example: width 30 px at ratio 0.54 gives about 55.6 bitmap px. The
     * method also reports counts to the callback, so it does this on every onDraw.
     */
    private void addCurTouch(boolean bTemp, TouchPath path, Canvas canvas) {
        log.debug("addCurTouch isTemp: " + bTemp);
        if (null == path) return;
        if (bTemp) {
            float stroke = path.width;
            mPaint.setColor(mEColor);
            mPaint.setStrokeWidth(stroke);
        } else {
            mPaint.setColor(Color.WHITE);
            float stroke = path.width / mRatioWidthHeight;
            mPaint.setStrokeWidth(stroke);
        }

        if (!path.path.isEmpty()) {
            canvas.drawPath(path.path, mPaint);
        }
        callBackSize();
    }

    /**
     * Paints only the stroke just finished on top of the strokes already in the layer bitmap. Undo
     * and redo use resetTouchLayer instead, which redraws the whole layer.
     */
    private void addTouchLayer() {
        //修改笔迹先刷新笔迹层bitmap
        resetBmTouchLayer();

        if (null != mTouchCanvas) {
            mTouchCanvas.save();

            addCurTouch(false, mTouchPath, mTouchCanvas);

            mTouchCanvas.restore();
        }
    }

    /**
     * Reports the stored and undone stroke counts and returns the stored count. If the callback or
     * the layer is missing, it returns 0 without reporting.
     */
    private int callBackSize() {
        if (null == mCallback || null == mTouchPathLayer) {
            return 0;
        }
        int drawPathSize = mTouchPathLayer.paths.size(); // 正向队列的元素个数
        int backPathSize = mTouchPathLayer.undone.size(); // 反向队列的元素个数
        mCallback.onCountChanged(drawPathSize, backPathSize);
        return drawPathSize;
    }

    private void createLayer() {
        if (mTouchPathLayer == null) {
            mTouchPathLayer = new TouchPathLayer();
        }
    }

    private void initDrawView() {
        mPaintWidth = DensityUtil.dp2px(getContext(), PATH_WIDTH);
        mImageRect = new Rect();

        setWillNotDraw(false);

        createLayer();

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Rounds the corners between path segments with a 10 px radius, which softens jagged
        // strokes.
        CornerPathEffect corEffect = new CornerPathEffect(10);
        mPaint.setPathEffect(corEffect);
        mPaint.setStrokeWidth(mPaintWidth);
        mPaint.setColor(mEColor);
        mPaint.setFilterBitmap(true);

        mZoomMoveImpl = new ZoomMoveHelper(this);
        mZoomMoveImpl.setImageRect(mImageRect);

        mTouchTemp = new TouchPath();
        mTouchTemp.path = new Path();
    }

    /**
     * Builds the current stroke from one-finger events and ignores the event when a second pointer
     * is down or no image is set. Each point goes from view to image space through the zoom
     * helper, then into the preview path, then through transformX2/Y2 into bitmap pixels for the
     * stored path. A move draws a quadTo to the midpoint of the previous and new points, with the
     * previous point as control. Example: from (100,100) to (120,110) the curve ends at (110,105).
     */
    private void onPathEvent(int action, float x, float y, int pointerCount) {
        log.debug("onPathEvent pointerCount: " + pointerCount);

        if (mImageWidth <= 0 || mImageHeight <= 0) {
            return;
        }

        if (pointerCount > 1) {
            return;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            if (mTouchPathLayer == null) {
                createLayer();
            }
            mTouchPath = new TouchPath();
            mTouchPath.path = new Path();

            if (null != mZoomMoveImpl) {
                // The int cast snaps the point to whole pixels before both paths use it.
                x = (int) mZoomMoveImpl.toImageX(x);
                y = (int) mZoomMoveImpl.toImageY(y);
            }

            // 临时笔
            mTouchTemp.width = mPaintWidth;
            mTouchTemp.path.moveTo(x, y);
            mTempPreX = x;
            mTempPreY = y;

            x = transformX2(x, mRatioWidthHeight);
            y = transformY2(y, mRatioWidthHeight);
            mTouchPath.path.moveTo(x, y);
            mTouchPath.width = mPaintWidth;
            if (mTouchPathLayer != null) { //return的和上边的createLayer()依赖保证非空
                // The stroke joins the list on touch-down, so dispatchTouchEvent can take it out
                // again if a second finger lands.
                mTouchPathLayer.paths.add(mTouchPath);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (mTouchPath != null && mTouchPath.path != null) {
                if (null != mZoomMoveImpl) {
                    x = (int) mZoomMoveImpl.toImageX(x);
                    y = (int) mZoomMoveImpl.toImageY(y);
                }

                // 临时笔
                mTouchTemp.path.quadTo(mTempPreX, mTempPreY, (x + mTempPreX) / 2, (y + mTempPreY) / 2);
                mTempPreX = x;
                mTempPreY = y;

                x = transformX2(x, mRatioWidthHeight);
                y = transformY2(y, mRatioWidthHeight);
                mTouchPath.path.quadTo(mPreX, mPreY, (x + mPreX) / 2, (y + mPreY) / 2);

                // 重绘
                invalidate();

                log.debug("onPathEvent pointerCount: " + pointerCount + " ACTION_MOVE");
            }
        }
        // Set after down and move alike; after a down it holds the stroke's start point in bitmap
        // space.
        mPreX = x;
        mPreY = y;
    }

    /**
     * Allocates the layer bitmap at image size only when none exists, and only once both the image
     * size and the measured size are known. Otherwise it leaves the field as it is, which may be
     * null.
     */
    private void resetBmTouchLayer() {
        if (mImageWidth <= 0 || mImageHeight <= 0 || getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
            return;
        }

        if (mBmTouchLayer == null || mBmTouchLayer.isRecycled()) {
            mBmTouchLayer = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
            mTouchCanvas = new Canvas(mBmTouchLayer);
            mTouchCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }
    }

    /**
     * Clears the layer bitmap and repaints every stored stroke; this is how undo and redo become
     * visible.
     */
    private void resetTouchLayer(){
        //修改笔迹先刷新笔迹层bitmap
        resetBmTouchLayer();
        mBmTouchLayer.eraseColor(Color.TRANSPARENT);

        //生成笔迹层bitmap
        if (null!=mTouchCanvas){
            mTouchCanvas.save();

            updatePath(mTouchCanvas, false);

            mTouchCanvas.restore();
        }
    }

    /**
     * Draws each stored stroke in white at its width divided by the ratio. With isTransform set,
     * it first scales the path by 1/ratio and shifts it by the scaled image-rect origin, which
     * converts view-rect coordinates to bitmap pixels. updatePath is called here with false,
     * because stored paths are already in bitmap pixels.
     */
    private void touch(Canvas canvas, boolean isTransform, List<TouchPath> list) {
        mPaint.setColor(Color.WHITE);
        for (TouchPath touchPath : list) {
            Path path = touchPath.path;
            if (isTransform) {
                Matrix mScaleMatrix = new Matrix();
                float ratio = 1 / mRatioWidthHeight;
                mScaleMatrix.setScale(ratio, ratio);
                path.transform(mScaleMatrix);
                path.offset(-mImageRect.left / mRatioWidthHeight,
                        -mImageRect.top / mRatioWidthHeight);
            }

            path.setFillType(Path.FillType.EVEN_ODD);

            float stroke = touchPath.width / mRatioWidthHeight;
            mPaint.setStrokeWidth(stroke); // 设置笔宽
            canvas.drawPath(path, mPaint);
        }
    }

    /**
     * Maps a view-rect x to a bitmap x by removing the rect's left offset and dividing by the
     * ratio. Before layout, when the ratio is 0, it returns the input unchanged. Example: left 0,
     * ratio 0.54, x 540 gives 1000.
     */
    private float transformX2(float touchPoint, float ratioWidthHeight) {
        if (ratioWidthHeight <= 0) {
            return touchPoint;
        }

        float transform = touchPoint - mImageRect.left;
        transform /= ratioWidthHeight;

        return transform;
    }

    /**
     * The same mapping for y, using the rect's top. Example: top 690, ratio 0.54, y 960 gives 500.
     */
    private float transformY2(float touchPoint, float ratioWidthHeight) {
        if (ratioWidthHeight <= 0) {
            return touchPoint;
        }

        float transform = touchPoint - mImageRect.top;
        transform /= ratioWidthHeight;

        return transform;
    }

    /**
     * Draws nothing until the image size and layout ratio are known; once past that check, it
     * reports counts even when no layer exists.
     */
    private void updatePath(Canvas canvas, boolean isDraw) {
        if (mImageWidth <= 0 || mImageHeight <= 0 || mImageRect == null || mRatioWidthHeight <= 0.0f){
            return;
        }

        if (mTouchPathLayer != null) {
            touch(canvas, isDraw, mTouchPathLayer.paths);
        }

        callBackSize();
    }

    /**
     * Returns a new ARGB_8888 bitmap at image size, with the background drawn first and the stroke
     * layer over it. A background of another size is scaled to image size first. Either source is
     * skipped when it is null or recycled, and the method returns null when no image is set.
     */
    public Bitmap applyTouchLayer(Bitmap background) {
        //获得当前状态下完整的笔画数据和背景图片，并合并为新的图片从而生成
        // touchLayerBmp + backgroundBmp => newBitmap

        if (mImageWidth == 0 || mImageHeight == 0) {
            return null;
        }

        if (background != null
                && (background.getWidth() != mImageWidth || background.getHeight() != mImageHeight)) {
            //必要的时候生成新的背景图，以保证和图片一样尺寸
            background = Bitmap.createScaledBitmap(background, mImageWidth, mImageHeight, true);
        }

        //创建新的一张空白图片，用来承载背景层和笔迹层
        Bitmap newBitmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
        //将canvas的画布指向这张新图片 ==> 后续画布中的绘制都会在newBitmap图片中执行
        Canvas canvas = new Canvas(newBitmap);

        canvas.save();

        //绘制背景层
        if (null != background && !background.isRecycled()) {
            canvas.drawBitmap(background, 0, 0, null);
        }

        //绘制笔迹层
        if (null != mBmTouchLayer && !mBmTouchLayer.isRecycled()) {
            canvas.drawBitmap(mBmTouchLayer, 0, 0, null);
        }

        canvas.restore();

        //返回合好图的newBitmap
        return newBitmap;
    }

    /**
     * Undo: moves the newest stored stroke to the end of undone, so forward restores strokes in
     * the reverse order of their removal.
     */
    public void back() {
        if (mTouchPathLayer == null || mTouchPathLayer.paths == null){
            return;
        }
        List<TouchPath> paths = mTouchPathLayer.paths;
        if (paths != null && paths.size() > 0) {
            TouchPath path = paths.remove(paths.size() - 1);
            mTouchPathLayer.undone.add(path);
            resetTouchLayer();
            invalidate();
        }
    }

    /**
     * Drops the base image, all strokes and the layer bitmap but keeps the image size, so the next
     * resetBmTouchLayer call allocates a fresh blank layer.
     */
    public void clear() {
        mBmBaseLayer = null;
        mTouchPathLayer.clear();
        if (mBmTouchLayer != null) {
            mBmTouchLayer = null;
        }
        callBackSize();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The superclass result is ignored; this method reports every event as handled.
        super.dispatchTouchEvent(event);

        int pointerCount = event.getPointerCount();
        if (pointerCount > 1) {// 双指时先删除临时笔。
            if (mTouchTemp != null) {
                mTouchTemp.path.reset();
            }
        }
        // A second finger cancels the stroke the first finger began. Because mTouchPath is then no
        // longer in paths when the fingers lift, undone is kept.
        if (pointerCount > 1) {
            if (mTouchPathLayer != null && mTouchPath != null) {
                // 双指，当前笔画无效
                mTouchPathLayer.paths.remove(mTouchPath);
            }
        }
        //根据是否是多指操作来决定是否使用手势事件
        boolean bAssume = isEnabled() && mZoomMoveImpl != null && mZoomMoveImpl.handleTouch(event);
        log.debug("dispatchTouchEvent pointerCount: " + pointerCount + "assume: " + bAssume);


        // When the gesture helper takes the event, the current stroke is dropped.
        if (bAssume) {
            mTouchPath = null;
            return true;
        }

        onPathEvent(event.getAction(), event.getX(), event.getY(), pointerCount);

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 重置
            mTouchTemp.path.reset();

            // A kept stroke is new work, so the undone strokes can no longer be redone.
            if (mTouchPathLayer != null && mTouchPathLayer.paths.contains(mTouchPath)) {
                mTouchPathLayer.undone.clear();
            }

            // Commits the finished stroke to the layer bitmap; a null stroke draws nothing.
            addTouchLayer();

            invalidate();

            log.debug("dispatchTouchEvent ACTION_UP or ACTION_CANCEL");

        }

        return true;
    }

    /**
     * Redo: moves the newest undone stroke back to the end of paths and repaints the layer.
     */
    public void forward() {
        if (mTouchPathLayer == null || mTouchPathLayer.undone == null) {
            return;
        }
        List<TouchPath> undone = mTouchPathLayer.undone;
        if (undone != null && undone.size() > 0) {
            TouchPath path = undone.remove(undone.size() - 1);
            mTouchPathLayer.paths.add(path);
            resetTouchLayer();
            invalidate();
        }
    }

    public Bitmap getBitmap() {
        // Composites the strokes over the base image at the image's own resolution, not the
        // view's.
        return applyTouchLayer(mBmBaseLayer);
    }

    /**
     * 获取笔宽， 以 dp 为单位
     */
    public int getPaintWidth() {
        return DensityUtil.px2dp(getContext(), mPaintWidth);
    }

    /**
     * True once a stroke is stored. It also pushes the counts to the callback, and it is false
     * whenever no callback is set.
     */
    public boolean isModify() {
        return callBackSize() > 0;
    }

    /**
     * Draws under the zoom helper's transform. The base image and the stroke layer are both
     * stretched into mImageRect, then the live preview is drawn, whose coordinates are already in
     * that space.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        //绘制手势变换
        if (null != mZoomMoveImpl) {
            mZoomMoveImpl.applyTransform(canvas);
        }

        //在画布上绘制背景原图
        if (null != mBmBaseLayer && !mBmBaseLayer.isRecycled()) {
            canvas.drawBitmap(mBmBaseLayer, null, this.mImageRect, null);
        }

        //在画布上绘制之前缓存的笔迹
        if (null != mBmTouchLayer && !mBmTouchLayer.isRecycled()) {
            canvas.drawBitmap(mBmTouchLayer, null, this.mImageRect, null);
        }

        //在画布上绘制正在画的笔迹
        addCurTouch(true, mTouchTemp, canvas);

        canvas.restore();
        log.debug("onDraw");
    }

    /**
     * 布局的过程会在以下时机触发：
     * 1.大小发生变化，如转屏，软键盘弹出
     * 2.setVisibility()  可见的情况下
     * 3.setPadding() 大小发生变化的情况下
     * 4.手动调用 requestLayout()
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 在这里只是下层底图
        if (mImageWidth <= 0 || mImageHeight <= 0) {
            return;
        }

        // Fits the image inside the view without changing its aspect ratio by taking the smaller
        // of the two scales, then centers it. Example: view 1080×1920 and image 2000×1000 give
        // scaleX 0.54 < scaleY 1.92. The rect is 1080×540 at top 690, and the ratio is 0.54.
        final int containerWidth = r - l;
        final int containerHeight = b - t;

        //iamgeView比例 vs 设置 View 比例
        // 情况1: iamgeView的比例 > 设置View的比例
        //      ｜--------------------------------------| ──── 设置View
        //      ｜            ｜---------｜            ｜──── iamgeView
        //      ｜                                      ｜
        //      ｜...............（看上去的效果）........｜
        //
        // 情况2: iamgeView的比例 < 设置View的比例
        //       ｜--------------------------------------｜
        //       ｜                                      ｜
        //       ｜-------------- iamgeView -------------｜
        //       ｜                                      ｜
        //       ｜--------------------------------------｜
        // 情况3:【同文档】iamgeView的比例 = 设置View的比例
        //      ｜----------------------------------------｜ ──── 设置View
        //      ｜                                        ｜──── iamgeView
        //      ｜----------------------------------------｜
        final float scaleX = (float) containerWidth / (float) mImageWidth;
        final float scaleY = (float) containerHeight / (float) mImageHeight;
        float scale;
        int w, h;
        if (scaleX < scaleY) {
            scale = scaleX;
            w = containerWidth;
            h = (int) (mImageHeight * scale);
        } else {
            scale = scaleY;
            w = (int) (mImageWidth * scale);
            h = containerHeight;
        }

        final int mLeft = (containerWidth - w) / 2;
        final int mTop = (containerHeight - h) / 2;
        mImageRect.set(mLeft, mTop, mLeft + w, mTop + h);
        // The ratio is based on width only; because w or h is truncated to an int, the height
        // ratio can differ slightly.
        mRatioWidthHeight = (float) (mImageRect.right - mImageRect.left) / (float) mImageWidth;

        // Creates the layer bitmap on the first layout that has an image, since the measured size
        // is known by then.
        resetBmTouchLayer();
    }

    /**
     * With the size set to 0, resetBmTouchLayer returns early; the old layer bitmap is dropped so
     * the next allocation uses the new size.
     */
    public boolean reset() {
        //对应重置操作： 背景清零，画笔重置，笔迹清除
        mImageWidth = 0;
        mImageHeight = 0;
        if (null != mZoomMoveImpl) {
            mZoomMoveImpl.reset();
        }
        mBmTouchLayer = null;
        mTouchCanvas = null;
        resetBmTouchLayer();

        // 清除画板上的画笔
        if (mTouchPathLayer != null) {
            mTouchPathLayer.clear();
        }
        return true;
    }

    /**
     * Replaces the image. reset clears the strokes and the layer, the new size is recorded, and
     * requestLayout makes onLayout compute mImageRect and create the layer bitmap. A null bitmap
     * leaves the current image in place.
     */
    public void setBackgroundResource(Bitmap bmp) {
        if (null == bmp) {
            return;
        }

        reset();

        mImageWidth = bmp.getWidth();
        mImageHeight = bmp.getHeight();
        mBmBaseLayer = bmp;

        requestLayout();
        invalidate();
    }

    public void setPaintWidth(int width) {
        // Affects only strokes started afterwards; each TouchPath keeps the width it was started
        // with.
        mPaintWidth = DensityUtil.dp2px(getContext(), width);
    }

    public void setProgressStatus(ProgressCallback callback) {
        mCallback = callback;
    }

    public interface ProgressCallback {
        /**
         * 界面修改回调
         *
         * @param cur 当前所有笔迹条数
         * @param total 已撤销、可恢复的笔迹条数
         */
        void onCountChanged(int cur, int total);
    }
}
