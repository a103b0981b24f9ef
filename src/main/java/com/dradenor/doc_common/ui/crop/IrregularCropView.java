/*
 * Shows a bitmap fitted inside given margins and lets the user reshape a four-cornered crop
 * quadrilateral over it by dragging corner or side handles, then reports the corners in bitmap
 * pixel coordinates. setBitmapAndPadding computes the on-screen bitmapRect, which becomes both the
 * starting crop and the bound (currentMaxRect) that drags and resets clip cropRect to. Each edit
 * to cropRect is followed by calculateCropRect, which rebuilds the eight square hit areas that
 * both touch hit-testing and handle drawing read. handleTouchEvent picks a handle on ACTION_DOWN,
 * applies per-move deltas through recalculateDelta, and sends the converted points as JSON to the
 * CropCallback on each move and on release. The view must be measured before setBitmapAndPadding,
 * and updateCropRect does nothing until a bitmap is set.
 */
package com.dradenor.doc_common.ui.crop;

import logging.Logger;

import display.DensityUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dradenor.gson.GsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import geometry.IrregularCropRect;

public class IrregularCropView extends View {
    private static Logger log = Logger.create("IrregularCropView");
    /**
     * Stroke width of the quadrilateral outline and handle rings before any scaling; it is
     * computed once when the class loads and has no context, while the other dp sizes are taken
     * per instance in init.
     */
    private static final int dp_2;
    private CropCallback cropChangedListener;
    private Bitmap imageBitmap;
    /**
     * Crop quadrilateral in view coordinates; getCropPointList converts it to bitmap pixels on
     * demand.
     */
    IrregularCropRect cropRect = new IrregularCropRect();
    /**
     * Bound that cropRect is clipped to, normally bitmapRect; an all-zero value means no bound has
     * been set yet, as alreadyInitMaxRectF tests.
     */
    RectF currentMaxRect = new RectF();
    /**
     * Copies of the last values passed to initDefaultRect and setMaxRect, kept apart from the live
     * ones that drags change.
     */
    IrregularCropRect originalCropRectF = new IrregularCropRect();
    RectF originalMaxRectF = new RectF();
    private Paint angleNormalPaint = new Paint();
    private Paint cornerSolidPaint = new Paint();
    private Paint roundRectPaint = new Paint();
    private Paint maskPaint = new Paint();
    private float cornerStrokeWidth = (float) dp_2;
    /**
     * Drawn sizes are the corner circle radius plus the side pill's length and thickness, and
     * scaleImage rescales them; cornerRectLength is the half-size of each touch hit square and
     * scaleImage leaves it unchanged.
     */
    private float cornerRectDrawLength;
    private float cornerRectLength;
    private float roundRectDrawWidth;
    private float roundRectDrawHeight;
    /**
     * Square hit areas, four centered on the side midpoints and four on the corners, rebuilt by
     * calculateCropRect; drawing uses their centers as handle positions.
     */
    private RectF leftLineRect = new RectF();
    private RectF rightLineRect = new RectF();
    private RectF topLineRect = new RectF();
    private RectF bottomLineRect = new RectF();
    private RectF leftTopCornerRect = new RectF();
    private RectF rightBottomCornerRect = new RectF();
    private RectF topRightCornerRect = new RectF();
    private RectF bottomLeftCornerRect = new RectF();
    private PorterDuffXfermode mXfermode;
    int minCropLenght = DensityUtil.dp(32f);
    int minCropWidth = DensityUtil.dp(32f);
    int mTouchSlop = 0;
    /**
     * Snapshot of cropRect taken before each move so the redraw region covers both the old and the
     * new bounds; it and dirtyRect are reused across move events.
     */
    private IrregularCropRect cropRectCopy = new IrregularCropRect();
    private Rect dirtyRect = new Rect();
    private Matrix invertMatrix = new Matrix();
    /**
     * Set by side drags and cleared by setBitmapAndPadding; corner drags leave it as it is.
     */
    private boolean isModify = false;

    static {
        dp_2 = DensityUtil.dp(2f);
    }

    public void setCropChangedListener(
            CropCallback cropChangedListener) {
        this.cropChangedListener = cropChangedListener;
    }


    public boolean isModify() {
        return isModify;
    }

    public int getImageWidth() {
        return realImageWidth;
    }

    public int getImageHeight() {
        return realImageHeight;
    }


    /**
     * Which handle the current gesture holds; ALL is chosen for a touch inside the quadrilateral,
     * NONE for no gesture or multi-touch.
     */
    public enum MOVE_STATE {
        NONE, LEFT, RIGHT, TOP, BOTTOM, ALL, LEFT_TOP, TOP_RIGHT, RIGHT_BOTTOM, BOTTOM_LEFT
    }

    public IrregularCropView(Context context) {
        this(context, null);
    }

    public IrregularCropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private int dp_7;
    private int dp_5;
    private int dp_36;

    private void init(Context context) {

        dp_7 = DensityUtil.dp(context, 7);
        dp_5 = DensityUtil.dp(context, 5);
        dp_36 = DensityUtil.dp(context, 36);

        // Corner circle radius is 7 dp; the side pill is 36 − 2×7 = 22 dp long and 2×7 = 14 dp
        // thick; hit squares reach 15×3 = 45 dp from their center, so each is 90 dp wide.
        cornerRectDrawLength = dp_7;
        roundRectDrawWidth = dp_36 - dp_7 * 2;
        roundRectDrawHeight = dp_7 * 2f;
        cornerRectLength = DensityUtil.dp(context, 15) * 3;

        maskPaint.setColor(0x52000000);
        maskPaint.setStyle(Paint.Style.FILL);
        // The mask's CLEAR punch-out in drawMask is drawn with the view on a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        // Replaces the Color.RED value of pathColor, whose field initializer runs before the
        // constructor body calls init.
        pathColor = Color.parseColor("#2655fe");
        angleNormalPaint.setColor(pathColor);
        angleNormalPaint.setAntiAlias(true);
        angleNormalPaint.setStyle(Paint.Style.STROKE);
        angleNormalPaint.setStrokeWidth(cornerStrokeWidth);

        cornerSolidPaint.setColor(Color.WHITE);
        cornerSolidPaint.setAntiAlias(true);
        cornerSolidPaint.setStyle(Paint.Style.FILL);

        // Round caps extend each side-pill line by half its stroke width at both ends, which gives
        // the pill its rounded ends; color and width are set on each drawRoundRect call.
        roundRectPaint.setAntiAlias(true);
        roundRectPaint.setStrokeCap(Paint.Cap.ROUND);

    }

    private int pathColor = Color.RED;


    /**
     * bitmapWidth and bitmapHeight are the source bitmap's pixel size, and realImageWidth and
     * realImageHeight are its fitted size on screen; their ratio is the scale used to convert
     * coordinates.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    private int realImageWidth;
    private int realImageHeight;

    /**
     * Resets the crop to the whole displayed bitmap and applies that rect again as the bound;
     * setMaxRect triggers the redraw.
     */
    public void cropFullArea() {
        new StringBuilder().append("cropFullArea bitmapRect : " + bitmapRect.toString());
        initDefaultRect(new IrregularCropRect(bitmapRect));
        setMaxRect(bitmapRect);
    }

    /**
     * Points are in bitmap pixels; only the first four are used, in list order, and
     * getCropPointList returns leftTop, topRight, rightBottom, bottomLeft. Fewer than four makes
     * get throw IndexOutOfBoundsException. originalCropRectF is replaced as well.
     */
    public void updateCropRect(ArrayList<Point> srcPointList) {
        if (imageBitmap == null) {
            return;
        }
        ArrayList<Point> maps = new ArrayList<>(4);
        for (Point p : srcPointList) {
            Point reCalculatePoint = reCalculatePointFromBitmapPoint(p);
            maps.add(reCalculatePoint);
        }
        initDefaultRect(new IrregularCropRect(
                maps.get(0).x, maps.get(0).y,
                maps.get(1).x, maps.get(1).y,
                maps.get(2).x, maps.get(2).y,
                maps.get(3).x, maps.get(3).y
                ));
        invalidate();
    }

    /**
     * Returns the four corners in bitmap pixels, ordered leftTop, topRight, rightBottom,
     * bottomLeft; as JSON, this list is what the listener receives.
     */
    public ArrayList<Point> getCropPointList() {
        // 原图坐标
        new StringBuilder().append("getCropPointList1" + cropRect.leftTop + " " + cropRect.topRight +
                " " + cropRect.rightBottom + " " + cropRect.bottomLeft);
        Point leftTop = handleMapBitmapPoint(cropRect.leftTop);
        Point topRight = handleMapBitmapPoint(cropRect.topRight);
        Point rightBottom = handleMapBitmapPoint(cropRect.rightBottom);
        Point bottomLeft = handleMapBitmapPoint(cropRect.bottomLeft);

        ArrayList<Point> pointList = new ArrayList<>();
        pointList.add(leftTop);
        pointList.add(topRight);
        pointList.add(rightBottom);
        pointList.add(bottomLeft);

        return pointList;
    }

    /**
     * View to bitmap: subtract the bitmap's on-screen origin, scale by bitmap size over fitted
     * size in float, then truncate. Example: left 40, x 540, bitmapWidth 2000, realImageWidth 1000
     * gives (540 − 40) × 2 = 1000.
     */
    private Point handleMapBitmapPoint(Point copy) {
        int x = (int) ((copy.x - currentMaxRect.left) * 1f * bitmapWidth / realImageWidth);
        int y = (int) ((copy.y - currentMaxRect.top) * 1f * bitmapHeight / realImageHeight);
        return new Point(x, y);
    }

    /**
     * Bitmap to view, the inverse of handleMapBitmapPoint, but the multiply and divide are integer
     * operations, so the scaled part truncates before the origin is added: x 501, realImageWidth
     * 1000, bitmapWidth 2000 gives 501000 / 2000 = 250, then plus left.
     */
    private Point reCalculatePointFromBitmapPoint(Point copy) {
        int x = (int) (copy.x * realImageWidth / bitmapWidth + currentMaxRect.left);
        int y = (int) (copy.y * realImageHeight / bitmapHeight + currentMaxRect.top);
        return new Point(x, y);
    }

    /**
     * On-screen rect the bitmap is drawn into, set by setBitmapAndPadding; it also serves as the
     * default crop and bound.
     */
    private Rect bitmapRect = new Rect();

    /**
     * Must run after measurement, because the free area is the measured size minus the margins. A
     * null or recycled bitmap is ignored and the previous state is kept.
     */
    public void setBitmapAndPadding(Bitmap bitmap, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (bitmap == null || bitmap.isRecycled()) return;
        isModify = false;
        imageBitmap = bitmap;
        // 确定 bitmap 大小，渲染到屏幕
        bitmapWidth = imageBitmap.getWidth();
        bitmapHeight = imageBitmap.getHeight();

        int imageWidth = this.getMeasuredWidth() - rightMargin - leftMargin;
        int imageHeight = this.getMeasuredHeight() - bottomMargin - topMargin;

        new StringBuilder().append("screenHeight:" + DensityUtil.getScreenHeight() + " screenWidth:" + DensityUtil.getScreenWidth());
        new StringBuilder().append("imageHeight:" + imageHeight + " imageWidth:" + imageWidth +
                " bitmapHeight:" + bitmapHeight + " bitmapWidth:" + bitmapWidth + " "
                + imageBitmap.getWidth() + " " +
                +imageBitmap.getHeight());
        //  1.测量 imageView 宽高
        // 2.对比imageView 与bitmap宽高，比例不同，按最大值铺满
        if ((bitmapWidth * 1.0f) / bitmapHeight > (imageWidth * 1.0f) / imageHeight) {//按宽度
            // Bitmap is wider than the free area, so fit the width and center vertically. Example:
            // free area 1000×1500 and bitmap 2000×1000 give ratio 2 > 0.67, so realImageHeight =
            // 1000×1000/2000 = 500 and realTop = 750 − 250 + topMargin.
            realImageWidth = imageWidth;
            realImageHeight = (int) (imageWidth * 1.0f * bitmapHeight / bitmapWidth);
            // Halves are integer-divided, so an odd realImageHeight such as 501 gives a rect of
            // 250 + 250 = 500 rows.
            int realTop = imageHeight / 2 - realImageHeight / 2 + topMargin;
            int realBottom = imageHeight / 2 + realImageHeight / 2 + topMargin;
            new StringBuilder().append("以宽度对其 realImageWidth:" + realImageWidth + " realImageHeight:" + realImageHeight
                    + " realTop:" + realTop + " realBottom:" + realBottom
            );
            bitmapRect.set(leftMargin, realTop, leftMargin + imageWidth,
                    realBottom);
            new StringBuilder().append("bitmapRect" + bitmapRect.width() + " " + bitmapRect.height() + " ");
        } else {//按高度

            // Otherwise fit the height and center horizontally. Example: free area 1000×1500 and
            // bitmap 1000×2000 give ratio 0.5 ≤ 0.67, so realImageWidth = 1000×1500/2000 = 750 and
            // realLeft = 500 − 375 + leftMargin.
            realImageHeight = imageHeight;
            realImageWidth = (int) (bitmapWidth * 1.0f * imageHeight / (bitmapHeight * 1.0f));

            int realLeft = imageWidth / 2 - realImageWidth / 2 + leftMargin;
            int realRight = imageWidth / 2 + realImageWidth / 2 + leftMargin;
            new StringBuilder().append("以高度对其 realImageWidth:" + realImageWidth + " realImageHeight:" + realImageHeight
                    + " realLeft:" + realLeft + " realRight:" + realRight);
            bitmapRect.set(realLeft, topMargin, realRight,
                    topMargin + imageHeight);
        }
        // The crop is set before the bound, so it is first clipped against the previous bound, or
        // not at all if none was set; setMaxRect then clips it again against the new bitmapRect.
        initDefaultRect(new IrregularCropRect(bitmapRect));
        setMaxRect(bitmapRect);
        invalidate();
    }

    /**
     * An all-zero max rect counts as unset; clear() returns to that state, so clipping is skipped
     * afterwards.
     */
    private boolean alreadyInitMaxRectF() {
        return currentMaxRect.left != 0 || currentMaxRect.top != 0 || currentMaxRect.right != 0 || currentMaxRect.bottom != 0;
    }

    private void drawBitmap(Canvas canvas) {
        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            // A null source rect draws the whole bitmap scaled into bitmapRect.
            canvas.drawBitmap(imageBitmap, null, bitmapRect, null);
        }
    }

    private void drawMask(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // The mask is built in an offscreen layer: fill bitmapRect, then CLEAR the crop path, so
        // only the area outside the quadrilateral stays tinted when the layer is composited back;
        // drawing CLEAR straight onto the canvas would also clear the bitmap pixels under the
        // path.
        int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
        canvas.drawRect(bitmapRect, maskPaint);
        maskPaint.setXfermode(mXfermode);
        canvas.drawPath(cropRect.getPath(), maskPaint);
        // Resets the xfermode so the next frame's rect fill draws normally.
        maskPaint.setXfermode(null);
        canvas.restoreToCount(layerId);
    }

    /**
     * Corners are drawn first and the side pills after, so a pill sits on top wherever it overlaps
     * a circle.
     */
    private void drawAllCorner(Canvas canvas) {
        drawCorner(canvas, leftTopCornerRect);
        drawCorner(canvas, topRightCornerRect);
        drawCorner(canvas, bottomLeftCornerRect);
        drawCorner(canvas, rightBottomCornerRect);

        drawRoundRect(canvas, leftTopCornerRect, leftLineRect, bottomLeftCornerRect);

        drawRoundRect(canvas, leftTopCornerRect, topLineRect, topRightCornerRect);

        drawRoundRect(canvas, topRightCornerRect, rightLineRect, rightBottomCornerRect);

        drawRoundRect(canvas, bottomLeftCornerRect, bottomLineRect, rightBottomCornerRect);
    }

    /**
     * A white disc of radius r − stroke, then a ring centered at r − stroke/2, so the ring spans
     * from the disc's edge out to r; with 7 dp and 2 dp the disc is 5 dp and the ring covers 5–7
     * dp.
     */
    private void drawCorner(Canvas canvas, RectF cornerRectF) {
        canvas.drawCircle(cornerRectF.centerX(), cornerRectF.centerY(), cornerRectDrawLength - cornerStrokeWidth, cornerSolidPaint);
        canvas.drawCircle(cornerRectF.centerX(), cornerRectF.centerY(), cornerRectDrawLength - cornerStrokeWidth / 2, angleNormalPaint);
    }


    /**
     * Draws a pill at the side's midpoint, turned to follow the side: the unit vector from the
     * from-corner center to the to-corner center sets its direction.
     */
    private void drawRoundRect(Canvas canvas, RectF fromRectF, RectF roundRectF, RectF toRectF) {
        if (canvas == null || fromRectF == null || roundRectF == null || toRectF == null) {
            return;
        }
        float fromX = fromRectF.centerX();
        float fromY = fromRectF.centerY();
        float toX = toRectF.centerX();
        float toY = toRectF.centerY();
        float deltaX = toX - fromX;
        float deltaY = toY - fromY;
        float len = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        float dx = deltaX / len;
        float dy = deltaY / len;

        float centerX = roundRectF.centerX();
        float centerY = roundRectF.centerY();

        // Outer line in pathColor, then a white line of the same length but two strokes thinner,
        // leaving a pathColor border of cornerStrokeWidth. halfInnerWidth reduces to
        // roundRectDrawWidth/2. With round caps the outer line extends 7 dp past each end and the
        // inner (14 − 4)/2 = 5 dp, so the ends keep a 2 dp border too.
        float rx = (roundRectDrawWidth / 2) * dx;
        float ry = (roundRectDrawWidth / 2) * dy;
        float halfInnerWidth = (roundRectDrawWidth - cornerStrokeWidth * 2 + cornerStrokeWidth * 2) / 2;
        float lw = halfInnerWidth * dx;
        float lh = halfInnerWidth * dy;

        roundRectPaint.setColor(pathColor);
        roundRectPaint.setStrokeWidth(roundRectDrawHeight);
        canvas.drawLine(centerX - rx, centerY - ry, centerX + rx, centerY + ry, roundRectPaint);

        roundRectPaint.setColor(Color.WHITE);
        roundRectPaint.setStrokeWidth(roundRectDrawHeight - cornerStrokeWidth * 2);
        canvas.drawLine(centerX - lw, centerY - lh, centerX + lw, centerY + lh, roundRectPaint);
    }


    /**
     * Scales the whole view. Below 1 the handle sizes are divided by the scale so they keep their
     * on-screen size: at 0.5 a 2 dp stroke is set to 4 dp and shows as 2 dp. At 1 or above the
     * base sizes are used and grow with the view. Hit squares are not changed.
     */
    public void scaleImage(float scale) {
        if (scale < 1) {
            cornerStrokeWidth = dp_2 / scale;
            cornerRectDrawLength = dp_7 / scale;

            roundRectDrawWidth = (dp_36 - dp_7 * 2) / scale;
            roundRectDrawHeight = dp_7 * 2f / scale;
        } else {
            cornerStrokeWidth = dp_2;
            cornerRectDrawLength = dp_7;

            roundRectDrawWidth = dp_36 - dp_7 * 2;
            roundRectDrawHeight = dp_7 * 2f;
        }

        log.i("cornerStrokeWidth: " + cornerStrokeWidth + " cornerRectDrawLength: " + cornerRectDrawLength
                + " realCornerStrokeWidth： " + dp_2 + " realCornerRectDrawLength： " + dp_7);
        // angleNormalPaint keeps its width between draws, so it has to be updated here;
        // roundRectPaint widths are set on each drawRoundRect call.
        angleNormalPaint.setStrokeWidth(cornerStrokeWidth);

        setScaleX(scale);
        setScaleY(scale);
        invalidate();
    }

    private float prevX, prevY;

    /**
     * Entry i pairs with the i-th hit rect in ACTION_DOWN's list, so this order must match that
     * list; the final ALL entry lies past the eight rects and the loop never reaches it.
     */
    private ArrayList<MOVE_STATE> moveStateList = new ArrayList<>(
            Arrays.asList(MOVE_STATE.LEFT_TOP, MOVE_STATE.RIGHT_BOTTOM, MOVE_STATE.TOP_RIGHT,
                    MOVE_STATE.BOTTOM_LEFT, MOVE_STATE.LEFT, MOVE_STATE.RIGHT, MOVE_STATE.TOP, MOVE_STATE.BOTTOM,
                    MOVE_STATE.ALL));
    private MOVE_STATE moveState = MOVE_STATE.NONE;

    /**
     * Square of half-size cornerRectLength centered midway between two corner centers.
     */
    private void updateLineRect(RectF lineRect, RectF leftRect, RectF rightRect) {
        float centerX = (leftRect.centerX() + rightRect.centerX()) / 2;
        float centerY = (leftRect.centerY() + rightRect.centerY()) / 2;
        lineRect.set(centerX - cornerRectLength, centerY - cornerRectLength, centerX + cornerRectLength, centerY + cornerRectLength);
    }

    /**
     * Clips cropRect to the bound if one is set, then rebuilds all eight hit squares from the
     * corner points; call it after every change to cropRect so hit-testing and handle drawing
     * follow the new shape.
     */
    protected void calculateCropRect() {
        if (cropRect == null) {
            return;
        }

        if (alreadyInitMaxRectF()) {
            cropRect.clipTo(currentMaxRect);
        }

        leftTopCornerRect.set(cropRect.leftTop.x - cornerRectLength, cropRect.leftTop.y - cornerRectLength,
                cropRect.leftTop.x + cornerRectLength, cropRect.leftTop.y + cornerRectLength);

        rightBottomCornerRect.set(cropRect.rightBottom.x - cornerRectLength, cropRect.rightBottom.y - cornerRectLength,
                cropRect.rightBottom.x + cornerRectLength, cropRect.rightBottom.y + cornerRectLength);

        topRightCornerRect.set(cropRect.topRight.x - cornerRectLength, cropRect.topRight.y - cornerRectLength,
                cropRect.topRight.x + cornerRectLength, cropRect.topRight.y + cornerRectLength);

        bottomLeftCornerRect.set(cropRect.bottomLeft.x - cornerRectLength, cropRect.bottomLeft.y - cornerRectLength,
                cropRect.bottomLeft.x + cornerRectLength, cropRect.bottomLeft.y + cornerRectLength);

        updateLineRect(leftLineRect, leftTopCornerRect, bottomLeftCornerRect);
        updateLineRect(topLineRect, leftTopCornerRect, topRightCornerRect);
        updateLineRect(rightLineRect, topRightCornerRect, rightBottomCornerRect);
        updateLineRect(bottomLineRect, bottomLeftCornerRect, rightBottomCornerRect);
    }


    /**
     * Replaces both the stored original and the live crop, then clips and rebuilds the handles.
     */
    private void initDefaultRect(IrregularCropRect rect) {
        originalCropRectF.set(rect);
        cropRect.set(rect);
        resetCropAndTouch();
    }

    private void resetCropAndTouch() {
        // 设置完 MaxRect 后，再设置 Rect
        if (alreadyInitMaxRectF()) {
            cropRect.clipTo(currentMaxRect);
        }
        new StringBuilder().append("resetCropAndTouch alreadyInitMaxRectF: " + alreadyInitMaxRectF());
        calculateCropRect();
    }

    /**
     * Zero movement returns before calculateCropRect, leaving the hit squares as they are.
     */
    private void recalculateDelta(MOVE_STATE moveState, float deltaX, float deltaY) {
        if (deltaX == 0 && deltaY == 0) {
            return;
        }
        switch (moveState) {
            // Side handles move both ends of a side along one axis only: LEFT and RIGHT take
            // deltaX, TOP and BOTTOM take deltaY.
            case LEFT:
                dealSide(cropRect.leftTop, cropRect.bottomLeft, (int) deltaX, 0);
                break;
            case RIGHT:
                dealSide(cropRect.rightBottom, cropRect.topRight, (int) deltaX, 0);
                break;
            case TOP:
                dealSide(cropRect.leftTop, cropRect.topRight, 0, (int) deltaY);
                break;
            case BOTTOM:
                dealSide(cropRect.bottomLeft, cropRect.rightBottom, 0, (int) deltaY);
                break;

            // Corner handles move one point by both deltas; if isValid rejects the shape, the
            // saved copy takes the moved point's place, and then the rect is clipped to the bound.
            case LEFT_TOP:
                Point temp = PointUtils.copy(cropRect.leftTop);
                cropRect.leftTop.offset((int) deltaX, (int) deltaY);
                if (!cropRect.isValid()) {
                    cropRect.leftTop = temp;
                }
                cropRect.clipTo(currentMaxRect);
                break;
            case RIGHT_BOTTOM:
                temp = PointUtils.copy(cropRect.rightBottom);
                cropRect.rightBottom.offset((int) deltaX, (int) deltaY);
                if (!cropRect.isValid()) {
                    cropRect.rightBottom = temp;
                }
                cropRect.clipTo(currentMaxRect);
                break;
            case TOP_RIGHT:
                temp = PointUtils.copy(cropRect.topRight);
                cropRect.topRight.offset((int) deltaX, (int) deltaY);
                if (!cropRect.isValid()) {
                    cropRect.topRight = temp;
                }
                cropRect.clipTo(currentMaxRect);
                break;
            case BOTTOM_LEFT:
                temp = PointUtils.copy(cropRect.bottomLeft);
                cropRect.bottomLeft.offset((int) deltaX, (int) deltaY);
                if (!cropRect.isValid()) {
                    cropRect.bottomLeft = temp;
                }
                cropRect.clipTo(currentMaxRect);
                break;
            default:
                break;
        }

        calculateCropRect();
    }

    /**
     * Shifts both endpoints of one side by the same offset, restores them in place if isValid
     * rejects the result, and clips to the bound. It marks the crop modified even when the move
     * was undone.
     */
    private void dealSide(Point leftTop2, Point topRight2, int offsetX, int offsetY) {
        Point temp1 = PointUtils.copy(leftTop2);
        Point temp2 = PointUtils.copy(topRight2);
        leftTop2.offset(offsetX, offsetY);
        topRight2.offset(offsetX, offsetY);
        if (!cropRect.isValid()) {
            leftTop2.set(temp1.x, temp1.y);
            topRight2.set(temp2.x, temp2.y);
        }
        cropRect.clipTo(currentMaxRect);
        isModify = true;
    }

    /**
     * Stores the bound as both the original and the live max rect, clips the crop to it again and
     * redraws.
     */
    public void setMaxRect(Rect rect) {
        new StringBuilder().append("setMaxRect:" + rect.toString());
        originalMaxRectF.set(rect);
        currentMaxRect.set(rect);
        resetCropAndTouch();
        invalidate();
    }

    float downX = 0;
    float downY = 0;
    long downTime = 0;

    /**
     * Public so a parent can forward events; onTouchEvent routes here too.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                log.d("ACTION_DOWN");
                // A second pointer ends any handle gesture and leaves the event to View's default
                // handling.
                if (event.getPointerCount() > 1 || event.getActionIndex() != 0) {
                    moveState = MOVE_STATE.NONE;
                    return super.onTouchEvent(event);
                }
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                // Normalizes the side squares so left ≤ right and top ≤ bottom before contains is
                // tested.
                topLineRect.sort();
                rightLineRect.sort();
                bottomLineRect.sort();
                leftLineRect.sort();
                prevX = touchX;
                prevY = touchY;
                List<RectF> recaList = Arrays.asList(leftTopCornerRect, rightBottomCornerRect, topRightCornerRect,
                        bottomLeftCornerRect, leftLineRect, rightLineRect, topLineRect, bottomLineRect);
                ArrayList<RectF> arrayList = new ArrayList<>(recaList);
                moveState = MOVE_STATE.NONE;
                // Corners are tested before sides, so a corner wins where hit squares overlap. The
                // first hit claims the gesture and stops ancestors from intercepting the rest of
                // it. Returning true from ACTION_DOWN keeps the following move and up events
                // coming to this view.
                for (int i = 0; i < arrayList.size(); i++) {
                    RectF rectF = arrayList.get(i);
                    MOVE_STATE moveState1 = moveStateList.get(i);
                    if (rectF.contains(touchX, touchY)) {
                        moveState = moveState1;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }
                // A touch inside the quadrilateral that misses every handle sets ALL and claims
                // the gesture as well.
                if (cropRect.contains((int) touchX, (int) touchY)) {
                    moveState = MOVE_STATE.ALL;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_MOVE:
                log.d("ACTION_MOVE");
                if (event.getPointerCount() > 1) {
                    moveState = MOVE_STATE.NONE;
                    invertMatrix.mapPoints(originalCropRectF.toFloatArray(), cropRect.toFloatArray());
                    return super.onTouchEvent(event);
                }
                // Snapshot taken before the change, used below for the redraw region.
                cropRect.copyTo(cropRectCopy);
                float currentTouchY = touchY;
                float currentTouchX = touchX;
                int deltaY;
                // With mTouchSlop at 0, a move passes once either axis has moved at least one
                // whole pixel since prevX/prevY. Smaller moves return without updating prev, so
                // sub-pixel steps add up: three 0.4 px steps pass at 1.2 px with a delta of 1.
                int deltaX = (int) Math.abs(currentTouchX - prevX);
                int distanceY = (int) Math.abs(currentTouchY - prevY);
                if (deltaX > mTouchSlop || distanceY > mTouchSlop) {
                    deltaX = (int) (currentTouchX - prevX);
                    deltaY = (int) (currentTouchY - prevY);
                    prevX = currentTouchX;
                    prevY = currentTouchY;
                } else {
                    return super.onTouchEvent(event);
                }
                // Every handle state forwards to recalculateDelta; NONE and ALL fall to default
                // and leave cropRect unchanged.
                switch (moveState) {
                    case LEFT:
                        log.d("state left");
                        recalculateDelta(moveState, deltaX, deltaY);
                        break;
                    case RIGHT:
                        log.d("state right -> " + moveState.toString());
                        recalculateDelta(moveState, deltaX, deltaY);
                        break;
                    case TOP:
                        log.d("state top");
                        recalculateDelta(moveState, deltaX, deltaY);
                        break;
                    case BOTTOM:
                        log.d("state bottom");
                        recalculateDelta(moveState, deltaX, deltaY);
                        break;
                    case LEFT_TOP:
                        log.d("state left top");
                        recalculateDelta(moveState, deltaX, deltaY);
                        break;
                    case RIGHT_BOTTOM:
                        log.d("state right bottom");
                        recalculateDelta(moveState, deltaX, deltaY);
                        break;
                    case TOP_RIGHT:
                        log.d("state top right");
                        recalculateDelta(moveState, deltaX, deltaY);
                        break;
                    case BOTTOM_LEFT:
                        log.d("state bottom left");
                        recalculateDelta(moveState, deltaX, deltaY);
                        break;
                    default:
                        break;
                }
                // The listener is notified on every move that passes the slop check, whatever the
                // state, with the bitmap-space points as JSON.
                if (cropChangedListener != null) {
                    String s = GsonUtils.toJson(getCropPointList());
                    cropChangedListener.onChanged(s);
                    log.i("onChanged: " + s);
                }
                // Only the union of the old and new quadrilateral bounds is asked to redraw.
                dirtyRect.set(cropRect.getBounds());
                dirtyRect.union(cropRectCopy.getBounds());
                invalidate(dirtyRect);
                break;
            case MotionEvent.ACTION_UP:
                log.d("ACTION_UP");
                new StringBuilder().append("ACTION_UP: " + GsonUtils.toJson(getCropPointList()));
                // Release ends the gesture; the listener gets the final points, then
                // onCropFinished.
                moveState = MOVE_STATE.NONE;
                invertMatrix.mapPoints(originalCropRectF.toFloatArray(), cropRect.toFloatArray());
                if (cropChangedListener != null) {
                    String s = GsonUtils.toJson(getCropPointList());
                    cropChangedListener.onChanged(s);
                    cropChangedListener.onCropFinished();
                    log.i("onChanged: " + s);
                }
                new StringBuilder().append("ACTION_UP2: " + GsonUtils.toJson(cropRect.getPointList()));
                boolean click = SystemClock.currentThreadTimeMillis() - downTime < 100
                        && Math.abs(event.getX() - downX) < 8 && Math.abs(event.getY() - downY) < 8;
                if (event.getPointerCount() > 1 || event.getActionIndex() != 0 || click) {
                    return super.onTouchEvent(event);
                }
                break;
            // Other actions, such as pointer down, pointer up and cancel, return false and leave
            // moveState as it is until the next ACTION_DOWN resets it.
            default:
                return false;
        }

        return super.onTouchEvent(event);
    }

    public void CropFull() {

    }

    /**
     * Drops the bitmap reference and sets both the crop and the bound to an empty rect, which
     * alreadyInitMaxRectF then reads as unset.
     */
    public void clear() {
        imageBitmap = null;
        Rect rect = new Rect();
        initDefaultRect(new IrregularCropRect(rect));
        setMaxRect(rect);
        invalidate();
    }


    /**
     * Layer order: the bitmap, the tinted mask with the crop hole, the quadrilateral outline in
     * pathColor, then the handles on top. The mask and handles are drawn even when no bitmap is
     * set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBitmap(canvas);
        drawMask(canvas);
        canvas.drawPath(cropRect.getPath(), angleNormalPaint);

        drawAllCorner(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouchEvent(event);
    }
}
