/*
 * Shows the Compose export screen for one scan. createIntent packs the scan id and tip flag, and
 * onCreate reads them back. onCreate then builds an ExportViewModel keyed by that id and routes
 * the screen's navigation, status bar, storage permission and survey callbacks to this activity
 * and ZybDocCommon.provider. The keyboard height is state shared between composition and a
 * listener registered after setContent, so each height change recomposes the screen.
 */
package com.dradenor.doc_common.ui.scan.export

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import com.dradenor.doc_common.base.BaseActivity
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.ui.convert.export.ExportViewModel
import com.dradenor.doc_common.ui.convert.export.FileExportScreen
import com.dradenor.doc_common.ui.index.DcIndexActivity
import com.dradenor.doc_common.util.KeyboardHeightListener
import com.dradenor.doc_common.util.KeyboardHeightProvider
import display.DensityUtil
import helper.ActivityHelper
import logging.Logger
import mathutil.IntMath

class ExportActivity : BaseActivity() {
    companion object {
        /**
         * The extra keys written here must match the ones onCreate reads.
         */
        fun createIntent(context: Context, scanId: String, showTips: Boolean): Intent {
            return Intent(context, ExportActivity::class.java).apply {
                putExtra("scanId", scanId)
                putExtra("showTips", showTips)
            }
        }
    }

    private val logger = Logger.getLogger("ExportActivity")

    private lateinit var keyboardHeight: MutableState<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing intent or extra gives an empty id rather than null.
        val scanId = intent?.getStringExtra("scanId") ?: ""
        val showType = intent?.getBooleanExtra("showTips", false) ?: false
        // The screen takes the status bar height in dp, so the pixel height is converted first.
        val statusBarHeight = DensityUtil.px2dp(this, ActivityHelper.getStatusBarHeight(this).toFloat())
        setContent {
            // remember keeps one state object across recompositions, and the lateinit field is
            // pointed at it so the keyboard listener can write to it.
            keyboardHeight = remember {
                mutableStateOf(0)
            }
            FileExportScreen(
                model = remember { ViewModelProvider(this, ExportViewModel.provideFactory(scanId = scanId))[ExportViewModel::class.java] },
                statusBarHeight = statusBarHeight,
                keyboardHeight = IntMath.fixKeyboardHeight(keyboardHeight.value, 0),
                navigateToBack = { onBackPressed() },
                // The tip's "check": the records list, where the saved scan is.
                navigateToIndex = {
                    val intent = DcIndexActivity.createIntent(this)
                    startActivity(intent)
                },
                navigateToHome = {
                    ZybDocCommon.provider.navigateBack(this, true)
                },
                showTips = showType,
                statusBarMode = { dark ->
                    if (dark) {
                        ActivityHelper.setStatusBarColorDarkWithTransparent(this)
                    } else {
                        ActivityHelper.setStatusBarColorWhiteWithTransparent(this)
                    }
                },
                requestStoragePermission = { callback ->
                    ZybDocCommon.provider.checkStorage(this) { granted -> if (granted) callback() }
                },
                from = "resultPreview",
                startNps = {
                    ZybDocCommon.provider.showIfAllowed(this, true,
                        { true })
                },
            )
        }
        // Callbacks that arrive before the first composition are dropped by the isInitialized
        // check below.
        KeyboardHeightProvider.register(this, object : KeyboardHeightListener {
            override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
                // The state only exists once the content has been composed
                if (::keyboardHeight.isInitialized) {
                    // This converts pixels to dp, for example 840 px at density 2.625 gives 320.
                    val h = (height / resources.displayMetrics.density).toInt()
                    // A negative stored value is subtracted from the new height, for example
                    // stored -10 and h 300 give 310; otherwise h is stored as is.
                    if (keyboardHeight.value < 0) {
                        keyboardHeight.value = h - keyboardHeight.value
                    } else {
                        keyboardHeight.value = h
                    }
                    // Logs the raw pixel height next to the stored dp value.
                    logger.log("height: $height keyboardHeight:${keyboardHeight.value}")
                }
            }
        })
    }
}
