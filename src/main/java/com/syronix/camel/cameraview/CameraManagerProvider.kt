/*
 * Gives out the system camera service from the application context, looked up once on first use
 * and cached by the lazy, so both getters return one instance.
 */
package com.syronix.camel.cameraview

import android.content.Context
import android.hardware.camera2.CameraManager

class CameraManagerProvider(private val context : android.content.Context) {

    val cameraManagerLazy = lazy {
        context.applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    fun obtainCameraManager(): CameraManager {
        return getCameraManager()
    }

    fun getCameraManager(): CameraManager {
        return cameraManagerLazy.value
    }
}
