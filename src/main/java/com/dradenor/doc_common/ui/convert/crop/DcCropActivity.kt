/*
 * Hosts the image crop step of a conversion flow. It closes at once unless ConvertTaskHolder
 * already holds a task. Otherwise it reads its launch options from the extras that createIntent
 * writes and passes them to ImageCropScreen inside the provider's renderContent wrapper. The
 * screen calls back into toConvertPage to go forward or into exitPage to leave. The provider is
 * attached in onCreate and detached in onDestroy under the same isAvailable check.
 */
package com.dradenor.doc_common.ui.convert.crop

import helper.ActivityHelper
import network.NetworkUtils
import display.DensityUtil

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.viewModels

import com.dradenor.doc_common.R
import com.dradenor.doc_common.base.BaseActivity
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.ui.convert.DcConvertActivity

import toast.ToastUtils

import tracking.EventTracker

class DcCropActivity : BaseActivity() {

    /**
     * Obtained with viewModels(), so it is scoped to this activity and keeps the crop state across
     * configuration changes.
     */
    private val viewModel: CropViewModel by viewModels()

    // 是否需要在退出时清除共享仓库
    private var clearImages = false

    /**
     * With no network the view model is never asked to advance and only a toast appears. Otherwise
     * DcConvertActivity opens only when nextStep invokes its callback.
     */
    private fun toConvertPage(viewModel: CropViewModel) {
        if (NetworkUtils.isNetworkAvailable()) {
            viewModel.nextStep {
                // 来源未传入时默认为 "1"
                val from = intent?.getStringExtra(CROP_FROM) ?:"1"
                startActivity(DcConvertActivity.Companion.createIntent(this@DcCropActivity, from))
            }
        } else {
            ToastUtils.showToast("网络连接失败")
        }
    }

    private fun exitPage(){
        // 根据标记清除共享仓库
        if (clearImages) {
            // Runs only when the launcher passed clearImages as true. createIntent defaults it to
            // false, so by default the held tasks outlive this page.
            ConvertTaskHolder.unbind()
        }
        // 检查是否需要通知外部组件
        val fromCamera = intent?.getIntExtra(CROP_FROM_CAMERA, 0) ?: 0
        // A value of 0, which is also the fallback when the extra is missing, takes the normal
        // back path. Any positive value, for example 2, is handed to navigateBackToCamera.
        if(fromCamera > 0){
            // 来自相机页，退回到相机页
            ZybDocCommon.provider.navigateBackToCamera(this, fromCamera)
        } else {
            // 不需要额外处理，正常退出
            ZybDocCommon.provider.navigateBack(this, false)
        }
        // Set before finish so the page slides out to the right.
        overridePendingTransition(R.anim.doc_trans_activity_slide_in_left, R.anim.doc_trans_activity_slide_out_right)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // There is nothing to crop without a first task, and the return skips the provider attach
        // and the content setup.
        if (ConvertTaskHolder.getFirstTask() == null){
            finish()
            return
        }
        // Attach provider
        if (ZybDocCommon.provider.isAvailable()) {
            ZybDocCommon.provider.attach(this)
        }
        
        // 获取是否需要清除共享仓库的标记
        clearImages = intent?.getBooleanExtra(CROP_CLEAR_IMAGES, false) ?: false

        // 获取转换类型
        intent?.let { it ->
            if (it.hasExtra(CONVERT_TYPE)) {
                // Because of the hasExtra guard, the view model keeps its own convert type when
                // the launcher passed a null convertType.
                val type = ConvertType.fromType(it.getIntExtra(CONVERT_TYPE, 1))
                viewModel.setConvertType(type)
            }
        }

        // 获取状态栏高度并转换为dp
        val statusBarHeight = DensityUtil.pxToDp(this, ActivityHelper.getStatusBarHeight(this))

        // Defaults to false when the extra is absent.
        val isMany = intent?.getBooleanExtra(CROP_IS_FROM_MANY, false) ?: false

        setContent {
            ZybDocCommon.provider.renderContent {
                ImageCropScreen(
                    model = viewModel,
                    statusBarHeight = statusBarHeight,
                    isMany = isMany,
                    navigateToBack = {
                        exitPage()
                        overridePendingTransition(R.anim.doc_trans_activity_slide_in_left, R.anim.doc_trans_activity_slide_out_right)
                        EventTracker.trackEvent("GQM_014")
                    },
                    navigateToConvert = {
                        toConvertPage(viewModel)
                    }
                )
            }
        }

        // 禁用栈式滑动退出
        setSwipeBackEnabled(false)
        applyTranslucentStatusBar()

        EventTracker.trackEvent("HTT_016", "from", "camera")
    }

    companion object {
        // Intent key  
        const val CROP_CLEAR_IMAGES = "CROP_CLEAR_IMAGES"
        const val CONVERT_TYPE = "CONVERT_TYPE"
        const val CROP_FROM = "CROP_FROM"
        const val CROP_FROM_CAMERA = "CROP_FROM_CAMERA"
        const val CROP_IS_FROM_MANY = "CROP_IS_FROM_MANY"

        /**
         * from and fromCamera have no defaults. convertType is written only when it is non-null,
         * which is what makes onCreate's hasExtra check meaningful.
         */
        fun createIntent(
            context: Context,
            clearImages: Boolean = false,
            from: String,
            fromCamera: Int,
            convertType: Int? = null,
            isFromMany: Boolean = false
        ): Intent {
            val intent = Intent(context, DcCropActivity::class.java)
            intent.putExtra(CROP_CLEAR_IMAGES, clearImages)
            intent.putExtra(CROP_FROM, from)
            intent.putExtra(CROP_FROM_CAMERA, fromCamera)
            intent.putExtra(CROP_IS_FROM_MANY, isFromMany)
            convertType?.let { intent.putExtra(CONVERT_TYPE, it) }
            return intent
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detach provider
        if (ZybDocCommon.provider.isAvailable()) {
            // Guarded by the same isAvailable check as attach in onCreate.
            ZybDocCommon.provider.detach()
        }
    }
}
