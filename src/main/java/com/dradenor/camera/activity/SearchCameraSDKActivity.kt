/*
 * An open activity that adds nothing to CameraSDKBaseActivity; onCreate only passes through to the
 * superclass.
 */
package com.dradenor.camera.activity

import android.os.Bundle

open class SearchCameraSDKActivity : CameraSDKBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object
}
