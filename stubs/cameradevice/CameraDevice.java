package cameradevice;

import android.graphics.Bitmap;

/**
 * Stand-in for the phone's back camera, a device that can't be had here. It "sees" one still
 * picture, set by the host (a test, or whoever runs the app) with {@link #setPicture}, and hands it
 * out as the preview frames a camera gives: NV21 (Y plane, then interleaved V/U at half resolution).
 * Without a picture there is no camera: {@link #open} fails.
 */
public final class CameraDevice {
    private static Bitmap picture;
    private static boolean torch;

    private CameraDevice() {
    }

    /** What the camera looks at from now on; null takes the camera away. */
    public static synchronized void setPicture(Bitmap bitmap) {
        picture = bitmap;
    }

    public static synchronized boolean open() {
        return picture != null;
    }

    public static synchronized int width() {
        return picture == null ? 0 : picture.getWidth() & ~1;
    }

    public static synchronized int height() {
        return picture == null ? 0 : picture.getHeight() & ~1;
    }

    public static synchronized void setTorch(boolean on) {
        torch = on;
    }

    public static synchronized boolean isTorchOn() {
        return torch;
    }

    /** One preview frame of the picture in NV21, or null without a camera. */
    public static synchronized byte[] nextFrame() {
        if (picture == null) return null;
        int w = width(), h = height();
        int[] argb = new int[w * h];
        picture.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] nv21 = new byte[w * h * 3 / 2];
        int uv = w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                nv21[y * w + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    nv21[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
