/*
 * Builds the camera mode item for the ID-photo strategy, loading its tab titles from ModeConfigs
 * by modeId. Unlike the other two items, this class is not open, so it cannot be subclassed.
 */
package com.dradenor.camera.entity.cameramode

import appcontext.AppContextHolder
import android.os.Parcelable
import com.zmzx.college.camera.R
import com.dradenor.camera.strategy.cameramode.IdPhotoCameraStrategy
import modeconfig.ModeConfigs

class IdPhotoModeItem(modeName: String = AppContextHolder.getApplication().getResources()
    .getString(R.string.camera_base_id_photo_tab_name)) : ModeItem(modeName), Parcelable {

    init {
        setStrategyName(IdPhotoCameraStrategy::class.java.name)
        // This is set before the ModeConfigs lookup that uses it as the key, so the titles loaded
        // belong to id 19.
        modeId = 19
        modeCode = "140"
        enableAutoCrop = true
        iconRes = R.drawable.sdk_camera_middle_new_icon_cam_id_photo
        showBadge = true
        showGuide = true
        showSwitch=true
        // Tab titles come from the configured item for this mode
        ModeConfigs.getInstance().repository.getItem(modeId).let {
            leftTitle = it.mLeftTitle
            rightTitle = it.mRightTitle
        }
        val tabTitle = getTabTitle()
        val subTitle = getSubTitle()
        "IdPhotoModeItem:$tabTitle $subTitle"
        defaultTab = 1
        maxCount = 9
        enableLongPress = true
        // Unlike the document scanner item, gallery import is off here, while long press stays on.
        enableGallery = false
        isShowFlash = false
        isShowZoom = false
        isShowHint = true
    }
}
