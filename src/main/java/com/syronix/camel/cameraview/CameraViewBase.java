package com.syronix.camel.cameraview;

/**
 * The camera's own view under the preview.
 */
public abstract class CameraViewBase {
    /** Focuses on the point (x, y) of the preview. */
    public abstract void setFocusArea(int x, int y);
}
