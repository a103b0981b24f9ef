/*
 * Runs the scan screen. The companion's createImageIntent stores the scan id, an optional edit
 * image id and a camera flag under the private keys, and onCreate reads them back. onCreate then
 * inflates the layout and hands these values, the status bar height and a set of callbacks to
 * ScanApp inside the ComposeView. The callbacks lead back into the activity: they finish it, ask
 * for camera permission and then open the camera, or start the sort or clear-mark activities. The
 * provider is attached in onCreate and detached in onDestroy, and both steps depend on isEnabled.
 */
package com.dradenor.doc_common.ui.scan

import logging.Logger
import display.DensityUtil
import helper.ActivityHelper
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.compose.ui.platform.ComposeView
import com.baidu.homework.activity.base.ZybBaseActivity
import com.dradenor.doc_common.R
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.ui.scan.clear.ImageClearMarkActivity
import com.dradenor.doc_common.ui.scan.sort.ImageSortActivity

class ScannerActivity : ZybBaseActivity() {
    companion object {
        private const val KEY_FROM_CAMERA = "SCAN_FROM_CAMERA"
        private const val KEY_SCAN_ID = "scanId"
        private const val KEY_EDIT_IMAGE_ID = "scanEditImageId"

        /**
         * The edit image id is stored only when it is non-null, so getStringExtra later returns
         * null and ScanApp receives no edit target; fromCamera defaults to true here and on the
         * reading side.
         */
        fun createImageIntent(context: Context, scanId: String, editImageId: String? = null, fromCamera: Boolean = true): Intent {
            return Intent(context, ScannerActivity::class.java).apply {
                putExtra(KEY_FROM_CAMERA, fromCamera)
                putExtra(KEY_SCAN_ID, scanId)
                editImageId?.let { putExtra(KEY_EDIT_IMAGE_ID, it) }
            }
        }
    }

    private val logger = Logger.create("ScannerActivity")

    private fun applyStatusBarColor() {
        // A color is set only on devices where ActivityHelper reports no light status bar support.
        if (!ActivityHelper.isStatusBarLightSupported(this)) {
            ActivityHelper.setStatusBarColor(this, Color.parseColor("#88888888"))
        }
    }

    override fun isTransparentStatusBar(): Boolean = true

    override fun isFullScreen(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scan_layout_scanner_activity)
        // The lookup is nullable, so if the layout has no such view, container?.apply skips
        // setContent and nothing is rendered.
        val container = findViewById<ComposeView?>(R.id.scan_compose)

        // A missing scan id becomes an empty string, the same as ScanApp's default.
        val scanId = intent?.getStringExtra(KEY_SCAN_ID) ?: ""
        val editImageId = intent?.getStringExtra(KEY_EDIT_IMAGE_ID)

        // The status bar height arrives in pixels and is converted to dp before Compose receives
        // it as an Int.
        val statusBarHeight = DensityUtil.pxToDp(this, ActivityHelper.getStatusBarHeight(this))

        val provider = ZybDocCommon.provider
        // The fallback of true matches the default in createImageIntent, so an intent without the
        // flag behaves as if it came from the camera.
        val fromCamera = intent?.getBooleanExtra(KEY_FROM_CAMERA, true) ?: true

        ActivityHelper.setDarkStatusBar(this)
        window?.navigationBarColor = Color.parseColor("#f2f5f7")
        container?.apply {
            setContent {
                ScanApp(
                    provider = provider,
                    statusBarHeight = statusBarHeight,
                    statusBarMode = { isDarkMode ->
                        if (isDarkMode) {
                            // Dark mode switches the status bar back to its dark style.
                            ActivityHelper.setDarkStatusBar(this@ScannerActivity)
                        } else {
                            // Outside dark mode, only the status bar text style is changed.
                            ActivityHelper.setDarkStatusBarText(this@ScannerActivity)
                        }
                    },
                    scanId = scanId,
                    scanEditImageId = editImageId,
                    onBack = {
                        finish()
                    },
                    openCamera = {
                        provider.requestCameraPermission(this@ScannerActivity) {
                            // The camera opens only when the permission callback reports true; a
                            // denial does nothing.
                            if (it) {
                                provider.openCamera(this@ScannerActivity, cropMode = true)
                            }
                        }
                    },
                    navigateToSort = {
                        startActivity(ImageSortActivity.createIntent(this@ScannerActivity, it))
                    },
                    feedback = {
                        ZybDocCommon.provider.openPicker(this@ScannerActivity, 1)
                    },
                    navigateToWipe = { scanId, imageId ->
                        startActivity(ImageClearMarkActivity.createIntent(this@ScannerActivity, scanId, imageId))
                    },
                    fromCamera = fromCamera
                )
            }
        }
        // This runs after setDarkStatusBar, so where light status bars are unsupported, its color
        // is the last one set in onCreate.
        applyStatusBarColor()

        if (ZybDocCommon.provider.isEnabled()) {
            ZybDocCommon.provider.attach(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isEnabled is checked again here rather than remembering whether attach ran in onCreate.
        if (ZybDocCommon.provider.isEnabled()) {
            ZybDocCommon.provider.detach()
        }
    }
}
