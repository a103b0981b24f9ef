/*
 * Does the same for the to-Excel sub-tab. It prepares the picture file, then on the main thread
 * either returns the path through the callback in mode 1, or opens the to-Excel result screen and
 * finishes the activity.
 */
package com.dradenor.camera.subtab.tab

import appcontext.AppContextHolder
import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import camerasdk.CameraSdk
import callback.PictureCallback
import entity.TransferEntity
import util.PictureFileUtils

internal suspend fun onExcelPictureTakenBeforeCrop(transferEntity: TransferEntity, callBack: PictureCallback, thisActivity: Activity) {
    val currentSubTabMode = transferEntity.getSubTabMode()
    // Preparation errors are only printed, and the path is still delivered.
    try {
        PictureFileUtils.preparePicture(AppContextHolder.getContext(), transferEntity.getFilePath())
    } catch (e: Exception) {
        e.printStackTrace()
    }
    withContext(Dispatchers.Main) {
        if (currentSubTabMode == 1) {
            callBack.onPictureReady(transferEntity.getFilePath())
        } else {
            val toExcelRouter = CameraSdk.Companion.getInstance().getRouterProvider().getToExcelRouter()
            toExcelRouter?.openResult(thisActivity, transferEntity, 7)

            thisActivity.finish()
        }
    }
}
