/*
 * Opens the crop screen for one page of a scan. It reads the scan id and page index from the
 * launching Intent, builds a CropViewModel for them through its factory, and shows
 * CropRotateScreen inside ZybDocCommon.provider.renderContent. The screen's callbacks lead back to
 * onBackPressed, and to ActivityHelper for entering or leaving immersive mode.
 */
package com.dradenor.doc_common.ui.scan.crop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.dradenor.doc_common.base.BaseActivity
import com.dradenor.doc_common.export.ZybDocCommon
import display.DensityUtil
import helper.ActivityHelper

class CropActivity : BaseActivity() {

    companion object {
        /**
         * Writes extras under the "scanId" and "pageIndex" keys that onCreate reads back, so the
         * two must stay in step.
         */
        fun createIntent(context: Context, scanId: String, pageIndex: Int): Intent {
            return Intent(context, CropActivity::class.java).apply {
                putExtra("scanId", scanId)
                putExtra("pageIndex", pageIndex)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If an extra is missing, this falls back to an empty id and page 0 rather than failing.
        val scanId = intent?.getStringExtra("scanId") ?: ""
        val pageIndex = intent?.getIntExtra("pageIndex", 0) ?: 0

        // The status bar height is measured once here and passed to the screen as a fixed value.
        val statusBarHeight = DensityUtil.getStatusBarHeight(this, ActivityHelper.getRootView(this))
        val viewModel: CropViewModel by viewModels { CropViewModel.provideFactory(scanId, pageIndex) }
        setContent {
            ZybDocCommon.provider.renderContent {
                CropRotateScreen(
                    model = viewModel,
                    statusBarHeight = statusBarHeight,
                    navigateToBack = { onBackPressed() },
                    statusBarMode = {
                        if (it) {
                            ActivityHelper.enterImmersive(this)
                        } else {
                            ActivityHelper.exitImmersive(this)
                        }
                    })
            }
        }
        isSwipeBackEnabled = false
    }
}
