/*
 * Runs one camera mode that collects photos under its mode id in the shared photo store and caps
 * how many may be taken. On resume, it reads that store to decide which gallery thumbnail, next
 * button, sub-tab and bottom picker views show. After each shot and before cropping, it saves the
 * image to the device gallery in the activity's lifecycle scope. It then either returns the path
 * through the crop callback or routes onward and finishes the activity. The gallery button uses
 * the same count check as the limit dialog.
 */
package com.dradenor.camera.strategy.cameramode

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope

import com.baidu.homework.common.ui.dialog.core.AlertController
import com.baidu.homework.common.ui.dialog.core.DialogConfig as DialogCustomizer
import com.zmzx.college.camera.R
import com.dradenor.camera.activity.CameraSDKBaseActivity
import com.dradenor.camera.entity.cameramode.ToWordModeItem
import com.dradenor.camera.view.CameraBottomOperationView
import com.dradenor.camera.view.CameraViewControlLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import camerasdk.CameraKit

import callback.CropCallback

import transfer.TransferEntity

import tracking.EventTracker

import appcontext.AppContextHolder

import imaging.MediaSaver

class ToWordCameraStrategy : BaseCameraStrategy() {
    companion object {
        /**
         * Compared with the transfer entity's subTabMode. A value of 1 hands the path back through
         * the crop callback; any other value routes and finishes the activity.
         */
        const val MANY_PAGES = 1
    }

    init {
        // Set in init so that every photoStore and config lookup keyed by modeItem.modeId in this
        // class refers to this mode.
        modeItem = ToWordModeItem()
    }

    private fun updateAndRestoreModeUI(activity: Activity) {
        val hasPhotos = CameraKit.instance.photoStore.hasResult(modeItem.modeId)
        val results = CameraKit.instance.photoStore.getResults(modeItem.modeId)
        val lastResult = results.lastOrNull()
        val isEmpty = TextUtils.isEmpty(lastResult)
        // False only when the last result is empty and the store reports no photos. For example,
        // an empty store gives lastResult null, so isEmpty is true, showCenterGallery is false and
        // the sub-tab becomes visible.
        val showCenterGallery = !(isEmpty && !hasPhotos)
        // 根据条件显示隐藏相册缩略图，数字按钮
        val cameraControlLayout: CameraViewControlLayout =
            activity.findViewById(R.id.camera_camera_control_layout)
        cameraControlLayout.setCenterGalleryVisibility(showCenterGallery)
        val cameraBottomOperationView: CameraBottomOperationView = activity.findViewById(
            R.id.camera_buttom_operation_view)
        // Depends only on the last result being non-empty, not on hasPhotos.
        cameraControlLayout.showRightNextButton(!TextUtils.isEmpty(lastResult))
        val previewController = (activity as? CameraSDKBaseActivity)?.previewController

        cameraControlLayout.updateCancelBtnIcon(!showCenterGallery)
        cameraControlLayout.setSubTabViewVisibility(if (showCenterGallery) View.INVISIBLE else View.VISIBLE)
        cameraControlLayout.showFlash()
        // There is no else branch, so these bottom-view and preview changes are not reversed here
        // when showCenterGallery is false.
        if (showCenterGallery) {
            cameraBottomOperationView.showDocGallery(true)
            cameraBottomOperationView.setScrollPickViewVisibility(View.GONE)
            previewController?.setThumbnail(null)
            previewController?.setRightText(null)
        }
        // 右侧图片列表
        val centerRightGalleryView = cameraControlLayout.centerRightGalleryView
        // Passes the result count and last path. Nothing happens if the layout has no right
        // gallery view.
        centerRightGalleryView?.setPhotosContainerVisible(results.size,lastResult, null)
    }

    override fun onCameraActivityResume(thisActivity: Activity) {
        super.onCameraActivityResume(thisActivity)
        // 刷新下页面
        updateAndRestoreModeUI(thisActivity)
    }

    override fun onGalleryButtonClick(thisActivity: Activity): Boolean {
        EventTracker.trackEvent("GQM_006")
        // Inverts the limit check, so this returns false once the stored count reaches the
        // maximum; in that case the check has also shown the dialog.
        return !takePictureLimit(thisActivity, 0)
    }

    override fun onBackPressed(activity: Activity): Boolean {
        // Returns true in every state.
        return true
    }

    override fun onPictureTakenBeforeCrop(
        thisActivity: Activity,
        transferEntity: TransferEntity,
        callBack: CropCallback,
    ) {
        super.onPictureTakenBeforeCrop(thisActivity, transferEntity, callBack)
        // Hosts that are not a ComponentActivity get only the super call, with no gallery save,
        // callback or routing.
        if (thisActivity is ComponentActivity) {
            thisActivity.lifecycleScope.launch {
                // Captured before the save so that the branch below uses the sub-tab value read at
                // launch time.
                val currentSubTabMode = transferEntity.subTabMode
                // A failed save is only printed, and the callback or routing below still runs.
                try {
                    MediaSaver.saveToGallery(
                        context = AppContextHolder.getContext(),
                        srcImagePath = transferEntity.imagePath
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                withContext(Dispatchers.Main) {
                    if (currentSubTabMode == MANY_PAGES) {
                        callBack.onResult(transferEntity.imagePath)
                    } else {
                        CameraKit.instance.config.router?.route(
                            thisActivity,
                            transferEntity,
                            1
                        )
                        // Finishes even when the router is null and no routing took place.
                        thisActivity.finish()
                    }
                }
            }
        }
    }

    override fun takePictureLimit(thisActivity: Activity, source: Int): Boolean {
        val maxCount = CameraKit.instance.config.maxCount(modeItem.modeId)
        val photosCount = CameraKit.instance.photoStore.countResults(modeItem.modeId)
        // Uses >=, so with a maxCount of 30 and 30 stored photos the limit is already reached.
        val stopTakePicture = photosCount >= maxCount
        if (stopTakePicture) {
            try {
                // If the activity is not a CameraSDKBaseActivity, the cast throws and the catch
                // below skips the dialog, but true is still returned.
                val baseActivity = thisActivity as CameraSDKBaseActivity
                baseActivity.dialogHelper.create(thisActivity)
                    .setTitle("图片张数超出上限")
                    .setMessage("单次最多拍摄30张图片，如需继续添加，请新建转换任务")
                    .setContentHint("")
                    .setPositiveButton("我知道了")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setCustomizer(object : DialogCustomizer() {
                        // Bolds the title and restyles the message. The lookups are nullable, so a
                        // layout missing these ids is left unchanged.
                        override fun customModify(controller: AlertController, contentView: View) {
                            super.customModify(controller, contentView)
                            contentView.findViewById<TextView?>(R.id.iknow_alert_dialog_title_text)
                                ?.setTypeface(Typeface.DEFAULT_BOLD)
                            val messageView = contentView
                                .findViewById<TextView?>(R.id.iknow_alert_dialog_content_message)
                            messageView?.setTextColor(Color.parseColor("#555966"))
                            messageView?.setTextSize(14f)
                        }
                    })
                    .show()
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
        // Returns the limit state whether or not the dialog could be shown.
        return stopTakePicture
    }
}
