package geometry;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A crop quadrangle of four free corners (left-top, top-right, right-bottom, bottom-left, in that
 * order around the quad), in view pixels.
 */
public class IrregularCropRect {
    public Point leftTop = new Point();
    public Point topRight = new Point();
    public Point rightBottom = new Point();
    public Point bottomLeft = new Point();

    public IrregularCropRect() {
    }

    public IrregularCropRect(Rect rect) {
        // The rectangle's corners in that order, clockwise on screen with y downward.
        this(rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom);
    }

    public IrregularCropRect(int ltX, int ltY, int trX, int trY, int rbX, int rbY, int blX, int blY) {
        leftTop.set(ltX, ltY);
        topRight.set(trX, trY);
        rightBottom.set(rbX, rbY);
        bottomLeft.set(blX, blY);
    }

    public void set(IrregularCropRect other) {
        // New Points, so later changes to other's corners don't reach this one. A list from
        // getPointList taken before still holds the old Points.
        leftTop = new Point(other.leftTop);
        topRight = new Point(other.topRight);
        rightBottom = new Point(other.rightBottom);
        bottomLeft = new Point(other.bottomLeft);
    }

    public void copyTo(IrregularCropRect other) {
        other.set(this);
    }

    public List<Point> getPointList() {
        // The list holds the live Points, so changing them moves the corners; clipTo relies on
        // this.
        List<Point> list = new ArrayList<>(4);
        list.add(leftTop);
        list.add(topRight);
        list.add(rightBottom);
        list.add(bottomLeft);
        return list;
    }

    /** The corners as x, y pairs in the order of {@link #getPointList()}. */
    public float[] toFloatArray() {
        return new float[]{leftTop.x, leftTop.y, topRight.x, topRight.y,
                rightBottom.x, rightBottom.y, bottomLeft.x, bottomLeft.y};
    }

    /** Moves every corner that lies outside max onto its nearest edge. */
    public void clipTo(RectF max) {
        for (Point p : getPointList()) {
            // Clamped as float, then cast to int, which truncates toward zero. With max.right
            // 99.7, x = 150 becomes 99.
            p.x = (int) Math.max(max.left, Math.min(max.right, p.x));
            p.y = (int) Math.max(max.top, Math.min(max.bottom, p.y));
        }
    }

    /** The smallest rectangle holding all four corners. */
    public Rect getBounds() {
        // Starts as a zero-size rect at leftTop so that union only grows it. Corners (0,0),
        // (10,2), (8,9), (1,7) give 0,0–10,9.
        Rect r = new Rect(leftTop.x, leftTop.y, leftTop.x, leftTop.y);
        for (Point p : getPointList()) {
            r.union(p.x, p.y);
        }
        return r;
    }

    public Path getPath() {
        Path path = new Path();
        path.moveTo(leftTop.x, leftTop.y);
        path.lineTo(topRight.x, topRight.y);
        path.lineTo(rightBottom.x, rightBottom.y);
        path.lineTo(bottomLeft.x, bottomLeft.y);
        path.close();
        return path;
    }

    /** Whether the quad is convex, its corners going round in one direction. */
    public boolean isValid() {
        List<Point> pts = getPointList();
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            Point a = pts.get(i), b = pts.get((i + 1) % 4), c = pts.get((i + 2) % 4);
            // Cross product of edges ab and bc, in long so large coordinates don't overflow int.
            // For (0,0), (10,0), (10,10) it is 10*10 - 0*0 = 100. Zero means three corners on a
            // line.
            long cross = (long) (b.x - a.x) * (c.y - b.y) - (long) (b.y - a.y) * (c.x - b.x);
            if (cross == 0) return false;
            int s = cross > 0 ? 1 : -1;
            // All four turns must share one sign; a mixed sign means the quad is concave or
            // self-crossing.
            if (sign == 0) sign = s;
            else if (s != sign) return false;
        }
        return true;
    }

    /** Whether the point lies inside the quad. */
    public boolean contains(int x, int y) {
        List<Point> pts = getPointList();
        boolean inside = false;
        // Ray casting: j trails i, starting at 3 so that the edge bottomLeft→leftTop is tested
        // first.
        for (int i = 0, j = 3; i < 4; j = i++) {
            Point a = pts.get(i), b = pts.get(j);
            // The half-open test skips horizontal edges, so there is no division by zero, and
            // counts a corner shared by two edges once.
            if ((a.y > y) != (b.y > y)
                    && x < (long) (b.x - a.x) * (y - a.y) / (double) (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
