package com.syronix.camel.cameraview;

import android.util.Size;

import java.util.List;

/** A preview size strategy: picks the camera's preview size for a viewfinder. */
public abstract class SizeStrategy {
    protected final ViewFinder viewFinder;

    protected SizeStrategy(ViewFinder viewFinder) {
        this.viewFinder = viewFinder;
    }

    /**
     * Returns one of the offered sizes. Both strategies here return null for an empty list.
     */
    public abstract Size choose(List<Size> sizes);
}
