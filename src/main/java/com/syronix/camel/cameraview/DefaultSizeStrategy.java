/*
 * Picks, from the candidate sizes, the one whose width-to-height ratio is nearest the
 * viewfinder's, and breaks exact ties by the larger area.
 */
package com.syronix.camel.cameraview;

import android.util.Size;

import java.util.List;

/** The size whose shape is closest to the viewfinder's, the larger one on a tie. */
public class DefaultSizeStrategy extends SizeStrategy {
    public DefaultSizeStrategy(ViewFinder viewFinder) {
        super(viewFinder);
    }

    @Override
    public Size choose(List<Size> sizes) {
        // A zero-height viewfinder counts as square. Example: a 1080x1920 viewfinder gives 0.5625,
        // so 720x1280 (distance 0) beats 480x640 (0.1875); 1080x1920 also has distance 0 and wins
        // on area. An empty list returns null.
        float target = viewFinder.height == 0 ? 1f : (float) viewFinder.width / viewFinder.height;
        Size best = null;
        for (Size s : sizes) {
            if (best == null || distance(s, target) < distance(best, target)
                    || distance(s, target) == distance(best, target) && area(s) > area(best)) {
                best = s;
            }
        }
        return best;
    }

    private static float distance(Size s, float target) {
        return Math.abs((float) s.getWidth() / s.getHeight() - target);
    }

    private static long area(Size s) {
        return (long) s.getWidth() * s.getHeight();
    }
}
