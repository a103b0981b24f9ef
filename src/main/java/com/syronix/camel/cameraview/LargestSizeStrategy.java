/*
 * Returns the candidate with the most pixels and ignores the viewfinder; among equal areas the
 * first one wins, and an empty list gives null.
 */
package com.syronix.camel.cameraview;

import android.util.Size;

import java.util.List;

/** The largest preview size, whatever the viewfinder's shape. */
public class LargestSizeStrategy extends SizeStrategy {
    public LargestSizeStrategy(ViewFinder viewFinder) {
        super(viewFinder);
    }

    @Override
    public Size choose(List<Size> sizes) {
        Size best = null;
        for (Size s : sizes) {
            // Areas are computed as long, so large sizes cannot overflow int.
            if (best == null || (long) s.getWidth() * s.getHeight() > (long) best.getWidth() * best.getHeight()) best = s;
        }
        return best;
    }
}
