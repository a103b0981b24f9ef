package com.syronix.camel.cameraview;

/** The viewfinder a preview size is chosen for: the size of the view that shows the preview. */
public class ViewFinder {
    public final int width;
    public final int height;

    /**
     * A zero height makes DefaultSizeStrategy aim for a square shape.
     */
    public ViewFinder(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
