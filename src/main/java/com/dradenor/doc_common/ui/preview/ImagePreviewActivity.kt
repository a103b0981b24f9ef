/*
 * Shows a record's images in a full-screen preview. Callers build the launch Intent with
 * createIntent, and onCreate reads those extras back. It closes at once when no record id is
 * given; otherwise it passes a record-scoped RecordPreviewModel and the status bar height in dp to
 * ImagePreviewScreen.
 */
package com.dradenor.doc_common.ui.preview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.dradenor.doc_common.base.BaseActivity
import com.dradenor.doc_common.export.ZybDocCommon
import display.DensityUtil
import helper.ActivityHelper

/**
 * 全屏图片预览页面
 */
class ImagePreviewActivity : BaseActivity() {
    companion object {

        /**
         * The extra keys here must match the strings read in onCreate; a mismatch gives a null id
         * (activity closes) or index 0.
         */
        fun createIntent(
            context: Context,
            recordId: String,
            imageIndex: Int,
            from: String
        ): Intent {
            return Intent(context, ImagePreviewActivity::class.java).apply {
                putExtra("EXTRA_RECORD_ID", recordId)
                putExtra("EXTRA_IMAGE_INDEX", imageIndex)
                putExtra("EXTRA_RECORD_FROM", from)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The height is read in pixels and converted to dp.
        var statusBarHeight = DensityUtil.pxToDp(this, ActivityHelper.getStatusBarHeightPx(this))
        val recordId = intent?.getStringExtra("EXTRA_RECORD_ID")
        // Returning right after finish stops onCreate before any model or content is created.
        if (recordId.isNullOrEmpty()) {
            finish()
            return
        }
        // A missing index extra falls back to 0, the first image.
        val initialIndex = intent?.getIntExtra("EXTRA_IMAGE_INDEX", 0) ?: 0

        // The factory is built with recordId, and viewModels reuses the same model across
        // configuration changes.
        val model: RecordPreviewModel by viewModels {
            RecordPreviewModel.provideFactory(recordId)
        }

        setContent {
            ZybDocCommon.provider.renderContent {
                ImagePreviewScreen(
                    model = model,
                    statusBarHeight = statusBarHeight,
                    selectIndex = initialIndex,
                    statusBarMode = {
                        if (it) {
                            // A true value enters full screen and false exits it.
                            ActivityHelper.enterFullScreen(this@ImagePreviewActivity)
                        } else {
                            ActivityHelper.exitFullScreen(this@ImagePreviewActivity)
                        }
                    },
                    navigateToBack = { this@ImagePreviewActivity.finish() }
                )
            }
        }
    }
}
