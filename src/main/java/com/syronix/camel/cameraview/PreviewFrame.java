package com.syronix.camel.cameraview;

/** One preview frame of the camera: NV21 bytes of width x height pixels. */
public class PreviewFrame {
    public final byte[] data;
    public final int width;
    public final int height;

    public PreviewFrame(byte[] data, int width, int height) {
        // The array is kept as passed, not copied, so later writes to it show here.
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
