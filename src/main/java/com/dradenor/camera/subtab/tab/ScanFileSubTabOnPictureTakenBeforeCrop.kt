/*
 * Handles a captured scan-file photo before cropping. It prepares the saved picture file, then on
 * the main thread either returns the file path through the callback when sub-tab mode is 1, or
 * opens the scan-file result screen and closes the activity.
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

internal suspend fun onPictureTakenBeforeCrop(transferEntity: TransferEntity, callBack: PictureCallback, thisActivity: Activity) {
    val currentSubTabMode = transferEntity.getSubTabMode()
    // A failure here is only printed, so the callback or result screen still receives the same
    // path.
    try {
        PictureFileUtils.preparePicture(AppContextHolder.getContext(), transferEntity.getFilePath())
    } catch (e: Exception) {
        e.printStackTrace()
    }
    withContext(Dispatchers.Main) {
        if (currentSubTabMode == 1) {
            callBack.onPictureReady(transferEntity.getFilePath())
        } else {
            // If no router is provided, no result screen opens, but the activity still finishes.
            val scanFileRouter = CameraSdk.Companion.getInstance().getRouterProvider().getScanFileRouter()
            scanFileRouter?.openResult(thisActivity, transferEntity)
            thisActivity.finish()
        }
    }
}
