package com.dradenor.doc_common.ui.crop;

import android.graphics.Point;

/** Point helpers of the crop view. */
public final class PointUtils {
    private PointUtils() {
    }

    /**
     * A new Point with the same x and y; changing it leaves [point] as it was.
     */
    public static Point copy(Point point) {
        return new Point(point);
    }
}
