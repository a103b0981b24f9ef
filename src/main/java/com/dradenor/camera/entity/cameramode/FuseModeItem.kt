/*
 * Builds the camera mode item for the fuse strategy, setting its id, code, icon and toast, and
 * showing flash.
 */
package com.dradenor.camera.entity.cameramode

import appcontext.AppContextHolder
import android.os.Parcelable
import com.zmzx.college.camera.R
import com.dradenor.camera.strategy.cameramode.FuseCameraStrategy

open class FuseModeItem(modeName: String = AppContextHolder.getApplication().getResources()
    .getString(R.string.camera_base_fuse_tab_name)) : ModeItem(modeName), Parcelable {

    init {
        setStrategyName(FuseCameraStrategy::class.java.name)
        modeId = 5
        // modeCode does not match modeId here (5 against "3"), so code should not assume the two
        // values match.
        modeCode = "3"
        iconRes = R.drawable.sdk_camera_middle_new_icon_fuse
        isShowFlash=true
        toastText = AppContextHolder.getApplication().getString(R.string.camera_base_fuse_middle_toast_text)
        showBadge = true
        showGuide = true
        showSwitch = true
    }

}
