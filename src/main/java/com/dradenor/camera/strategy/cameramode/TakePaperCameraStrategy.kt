/*
 * Camera strategy for the paper mode. It sets its mode item on construction; after each capture,
 * before cropping, it runs the base handling, saves the image file in the background and passes
 * the file path to the callback. takePictureLimit compares the stored picture count for this mode
 * with the mode's maximum.
 */
package com.dradenor.camera.strategy.cameramode

import android.annotation.SuppressLint
import android.app.Activity
import base.BaseApplication
import callback.PictureCallback
import com.zmzx.college.camera.R
import com.dradenor.camera.entity.cameramode.TakePaperModeItem
import entity.TransferEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import manager.CameraDataManager
import util.ImageSaveUtil
import widget.Dialog

@SuppressLint("ParcelCreator")
class TakePaperCameraStrategy : SearchBaseCameraStrategy() {
    init {
        // takePictureLimit reads this item's id and maximum count.
        modeItem = TakePaperModeItem()
    }

    override fun onPictureTakenBeforeCrop(
        thisActivity: Activity,
        transferEntity: TransferEntity,
        callBack: PictureCallback
    ) {
        super.onPictureTakenBeforeCrop(thisActivity, transferEntity, callBack)
        // Save the picture on the IO dispatcher, then report the path on the main thread.
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    ImageSaveUtil.save(BaseApplication.getApplication(), transferEntity.getFilePath())
                } catch (e: Exception) {
                    // A failed save is only logged, and the callback below still receives the
                    // path.
                    e.printStackTrace()
                }

            }
            withContext(Dispatchers.Main) {
                callBack.onResult(transferEntity.getFilePath())
            }
        }
    }

    override fun takePictureLimit(thisActivity: Activity, count: Int): Boolean {
        // The limit applies once the count reaches the maximum: with a maximum of 10, ten stored
        // pictures block another. The count argument only fills the dialog message.
        val limit =
            CameraDataManager.getInstance().getPictureStore().getPictureCount(modeItem.getModeId()) >= modeItem.getMaxCount()
        if (limit) {
            Dialog.showMessage(BaseApplication.getApplication().getString(R.string.camera_max_limit_dialog_message, count))
        }
        return limit
    }
}
