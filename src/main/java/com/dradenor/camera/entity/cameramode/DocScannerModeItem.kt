/*
 * Builds the camera mode item for the document-scanner strategy, setting its id, code, toast, icon
 * and UI flags in the initializer. The default name and the toast text both come from
 * AppContextHolder's application, so an instance can only be created once that application is
 * available.
 */
package com.dradenor.camera.entity.cameramode

import appcontext.AppContextHolder
import android.os.Parcelable
import com.zmzx.college.camera.R
import com.dradenor.camera.strategy.cameramode.DocScannerStrategy
import modeconfig.ModeConfigs

open class DocScannerModeItem(modeName: String = AppContextHolder.getApplication().getResources()
    .getString(R.string.camera_base_doc_scanner_tab_name)) : ModeItem(modeName), Parcelable {

    init {
        setStrategyName(DocScannerStrategy::class.java.name)
        // modeId must be set before the ModeConfigs lookup below, which uses it as the key;
        // setting it later would load the titles of another mode.
        modeId = 16
        modeCode = "16"
        enableAutoCrop = true
        toastText = AppContextHolder.getApplication().getString(R.string.camera_base_cam_scanner_middle_toast_text)
        iconRes = R.drawable.sdk_camera_middle_new_icon_cam_scanner
        showBadge = true
        showGuide = true
        showSwitch=true
        // Tab titles come from the configured item for this mode
        ModeConfigs.getInstance().repository.getItem(modeId).let {
            leftTitle = it.mLeftTitle
            rightTitle = it.mRightTitle
        }
        defaultTab = 1
        maxCount = 9
        enableLongPress = true
        enableGallery = true
        isShowFlash = false
        isShowZoom = false
    }
}
