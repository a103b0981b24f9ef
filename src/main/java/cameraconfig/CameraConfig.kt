package cameraconfig

/** The camera library's settings as the scanner sets them before it opens the camera. */
object CameraConfig {
    /**
     * These settings are process-wide and unsynchronised; only useCamera2 starts on.
     */
    @JvmStatic var useCamera1 = false
    @JvmStatic var useCamera2 = true
    @JvmStatic var debugEnabled = false
    @JvmStatic var previewCallbackEnabled = false
    @JvmStatic var surfaceTextureEnabled = false
    @JvmStatic var autoFocusEnabled = false
    @JvmStatic var torchEnabled = false
}
