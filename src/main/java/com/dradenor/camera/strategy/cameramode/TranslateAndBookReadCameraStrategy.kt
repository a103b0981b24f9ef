/*
 * Handles the translate-and-read camera mode. Before cropping, it translates the captured image
 * using the translate config's keys and device id and the mode's translate type. It then passes
 * the resulting bytes, together with the transfer entity, to the config's send.
 */
package com.dradenor.camera.strategy.cameramode

import android.app.Activity

import com.dradenor.camera.entity.cameramode.TranslateAndReadModeItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import camerasdk.CameraKit

import callback.CropCallback

import transfer.TransferEntity

import imaging.ImageTranslator

/**
 * 翻译加点读
 */
class TranslateAndBookReadCameraStrategy : BaseCameraStrategy() {
    init {
        modeItem = TranslateAndReadModeItem()
    }

    override fun onPictureTakenBeforeCrop(
        thisActivity: Activity,
        transferEntity: TransferEntity,
        callBack: CropCallback,
    ) {
        super.onPictureTakenBeforeCrop(thisActivity, transferEntity, callBack)
        val imageData: ByteArray?
        runBlocking(Dispatchers.Default) {
            val image = transferEntity.imagePath
            imageData = ImageTranslator.translate(
                context = thisActivity,
                path = image,
                apikey = CameraKit.instance.translateConfig.apiKey,
                apiSecret = CameraKit.instance.translateConfig.apiSecret,
                type = modeItem.translateType,
                uuid = CameraKit.instance.translateConfig.deviceId,
            )
        }
        // imageData may be null and is passed through unchanged.
        CameraKit.instance.config.send(
            activity = thisActivity,
            result = imageData,
            data = transferEntity
        )
    }

}
