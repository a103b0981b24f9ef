/*
 * Multi-frame camera mode: after each shot the raw image bytes are saved on the IO dispatcher and
 * then handed to the callback on the main thread, while a shot limit checks the cached count for
 * this mode's type against its maximum and shows a dialog when it is reached.
 */
package com.dradenor.camera.strategy.cameramode

import appcontext.AppContextHolder as AppContext
import com.baidu.homework.common.ui.dialog.DialogUtil as Dialog2
import android.annotation.SuppressLint
import android.app.Activity
import com.zmzx.college.camera.R
import com.dradenor.camera.entity.cameramode.MultipleModeItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import callback.PictureCallback
import transfer.TransferEntity
import cache.CameraCache
import image.ImageSaver

/**
 * 多框拍照策略
 */
@SuppressLint("ParcelCreator")
class MultipleCameraStrategy : SearchBaseCameraStrategy() {

    init {
        // Supplies the type and maxCount that takePictureLimit reads.
        modeItem = MultipleModeItem()
    }

    override fun onPictureTakenBeforeCrop(
        thisActivity: Activity,
        transferEntity: TransferEntity,
        callBack: PictureCallback
    ) {
        // The parent handling runs before the background save starts.
        super.onPictureTakenBeforeCrop(thisActivity, transferEntity, callBack)
        //在 IO 线程保存图片，随后在主线程回调
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    ImageSaver.saveByteArray(
                        AppContext.getInstance(), transferEntity.data
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            withContext(Dispatchers.Main) {
                callBack.onPictureReady(transferEntity.data)
            }
        }
    }

    override fun takePictureLimit(thisActivity: Activity, limit: Int): Boolean {
        // With maxCount 5 and 5 cached items, 5 >= 5 gives true; limit only fills the dialog text.
        val isOverMaxCount =
            CameraCache.instance.cameraCacheRepository.countOf(modeItem.type) >= modeItem.maxCount
        if (isOverMaxCount) {
            Dialog2.show(
                AppContext.getInstance().getString(R.string.camera_max_limit_dialog_message, limit)
            )
        }
        // True means the limit has been reached.
        return isOverMaxCount
    }
}
