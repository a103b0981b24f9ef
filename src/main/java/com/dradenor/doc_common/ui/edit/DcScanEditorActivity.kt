/*
 * Hosts the Compose scan-record editor, reading a selected id and scan tag from the launching
 * intent and creating a view model keyed on that tag. The screen's callbacks return to the list,
 * open the scanner's image view, or toggle the system bars. Keyboard height lives in a Compose
 * state created during composition, and a listener registered afterwards writes converted heights
 * into it.
 */
package com.dradenor.doc_common.ui.edit

import logging.Logger
import helper.ActivityHelper
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.dradenor.doc_common.base.BaseActivity
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.ui.scan.ScannerActivity
import com.dradenor.doc_common.util.KeyboardHeightListener
import com.dradenor.doc_common.util.KeyboardHeightProvider
import tracking.EventTracker

class DcScanEditorActivity : BaseActivity() {

    private val logger = Logger.create("DcScanEditorActivity")

    companion object {
        // SELECTED_ID is added only when non-empty, while the scan tag is always added, even as an
        // empty string; onCreate reads either missing extra back as "".
        fun createIntent(
            context: Context,
            selectedId: String = "",
            selectedScanTag: String = "",
        ): Intent {
            return Intent(context, DcScanEditorActivity::class.java).apply {
                if (selectedId.isNotEmpty()) {
                    putExtra("SELECTED_ID", selectedId)
                }
                putExtra("SELECTED_SCAN_TAG", selectedScanTag)
            }
        }
    }

    private lateinit var keyboardHeight: MutableState<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val selectedId: String = intent
            ?.getStringExtra("SELECTED_ID")
            ?: ""
        val scanTag: String = intent
            ?.getStringExtra("SELECTED_SCAN_TAG")
            ?: ""
        val statusBarHeight: Int = getStatusBarHeight()
        // The factory receives scanTag, so the model is built from this launch's intent extra.
        val model by viewModels<DcScanEditorViewModel> { DcScanEditorViewModel.provideFactory(scanTag) }
        EventTracker.track("MDD_062")
        setContent {
            ZybDocCommon.provider.renderContent {

                // Because of remember, each recomposition reassigns the same state instance, so
                // listener writes reach the screen.
                keyboardHeight = remember { mutableStateOf(0) }

                // Negative stored heights are passed to the screen as 0 by coerceAtLeast.
                RecordEditScreen(
                    model = model,
                    statusBarHeight = statusBarHeight,
                    keyboardHeight = keyboardHeight.value.coerceAtLeast(0),
                    selectedScanId = selectedId,
                    navigateToHome = {
                        // 回列表
                        EventTracker.trackWithParams("GQL_004", "source_tab", "1")
                        finish()
                    },
                    navigateToImageList = { scanId ->
                        // 去扫描页
                        startActivity(
                            ScannerActivity.createImageIntent(
                                this@DcScanEditorActivity,
                                scanId,
                                fromCamera = false
                            )
                        )
                        finish()
                    },
                    statusBarMode = { isFullScreen ->
                        if (isFullScreen) {
                            ActivityHelper.hideBars(this@DcScanEditorActivity)
                        } else {
                            ActivityHelper.showBars(this@DcScanEditorActivity)
                        }
                    }
                )
            }
        }
        // Registered after setContent; keyboard events arriving before composition has created the
        // state are dropped by the isInitialized check.
        KeyboardHeightProvider.register(
            this,
            object : KeyboardHeightListener {
                override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
                    if (::keyboardHeight.isInitialized) {
                        // Converts pixels to dp, for example 840 px at density 3.0 gives 280.
                        val h = height / resources.displayMetrics.density
                        // A negative stored value is subtracted from the new height, so -20
                        // followed by 280 stores 300.
                        if (keyboardHeight.value < 0) {
                            keyboardHeight.value = h.toInt() - keyboardHeight.value
                        } else {
                            keyboardHeight.value = h.toInt()
                        }
                        // Logs the raw pixel height next to the stored dp value.
                        logger.log("height: $height keyboardHeight:${keyboardHeight.value}")
                    }
                }
            }
        )
    }
}
