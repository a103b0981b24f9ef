/*
 * Passes surface callbacks on to a SessionHandler and, when the controller is built, posts a task
 * to it that creates the camera2 session.
 */
package com.syronix.camel.cameraview

internal class SurfaceReadySessionCreateController(private val camera2: Camera2Device) : SurfaceCallback {

    /**
     * The task is posted during construction, before any of this controller's surface callbacks
     * can forward to the handler.
     */
    private val sessionHandler = SessionHandler(logger).also {
        it.post {
            Camera2Device.trace("123")
            logger.debug("onSurface Ready and post MSG_CREATE_SESSION")
            camera2.createSession()
        }
    }

    override fun onSurfaceChanged(width: Int, height: Int) {
        AbsCamera.report("115.1")
        logger.debug("Camera2.onSurfaceChanged with create session")
        sessionHandler.onSurfaceChanged(width, height)
    }

    override fun onSurfaceAvailable(width: Int, height: Int) {
        sessionHandler.onSurfaceAvailable(width, height)
    }

    override fun onSurfaceReady(width: Int, height: Int) {
        AbsCamera.report("11.2")
        sessionHandler.onSurfaceReady(width, height)
    }

    override fun isSessionReady(): Boolean {
        if (!sessionHandler.isReady()) {
            AbsCamera.report("24.1")
            return false
        }
        return true
    }

    override fun onPreviewConfigured(width: Int, height: Int, previewWidth: Int, previewHeight: Int) {
        AbsCamera.report("10.1")
        // Marks the surface ready with the preview size, not the view size, then passes all four
        // values to the device.
        sessionHandler.onSurfaceReady(previewWidth, previewHeight)
        camera2.onPreviewConfigured(width,height,previewWidth,previewHeight)
    }
}
