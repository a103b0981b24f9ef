/*
 * Shows a Compose image-selection screen for one record. createIntent packs the record id, source
 * and optional default selection into extras, and onCreate reads them back, closing at once if the
 * record id is absent. The screen gets a RecordPreviewModel, the status bar height, the live
 * keyboard height and callbacks for the export dialog, leaving and storage-gated actions. A
 * keyboard listener writes into Compose state that only exists once the content has composed.
 */
package com.dradenor.doc_common.ui.preview

import display.DensityUtil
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
import com.dradenor.doc_common.ui.index.DcIndexActivity
import com.dradenor.doc_common.util.KeyboardHeightListener
import com.dradenor.doc_common.util.KeyboardHeightProvider
import tracking.EventTracker

class SelectImageActivity : BaseActivity() {

    companion object {

        private const val EXTRA_RECORD_ID = "EXTRA_RECORD_ID"
        private const val EXTRA_DEFAULT_SELECT_ID = "EXTRA_DEFAULT_SELECT_ID"
        private const val EXTRA_RECORD_FROM = "EXTRA_RECORD_FROM"

        fun createIntent(
            context: Context,
            recordId: String,
            from: String,
            defaultSelectId: String? = null
        ): Intent {
            return Intent(context, SelectImageActivity::class.java).apply {
                putExtra(EXTRA_RECORD_ID, recordId)
                putExtra(EXTRA_RECORD_FROM, from)
                // The extra is added only when non-null, so the read in onCreate then yields null.
                defaultSelectId?.let { putExtra(EXTRA_DEFAULT_SELECT_ID, defaultSelectId) }
            }
        }

    }


    /**
     * Created inside composition and written by the keyboard listener, which is why that listener
     * checks isInitialized first.
     */
    private lateinit var keyboardHeight: MutableState<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Converted from pixels to dp before being passed to the screen.
        val statusBarHeight = DensityUtil.px2dp(this, ActivityHelper.getStatusBarHeight(this))
        val recordId = intent?.getStringExtra(EXTRA_RECORD_ID)
        // Both a missing and an empty id close the activity before any tracking or UI setup.
        if (recordId.isNullOrEmpty()) {
            finish()
            return
        }
        EventTracker.track("MDD_126")
        val defaultSelectId = intent?.getStringExtra(EXTRA_DEFAULT_SELECT_ID)
        // The lazy model is built by a factory from the record id and the optional default
        // selection.
        val model by viewModels<RecordPreviewModel> {
            RecordPreviewModel.provideFactory(
                recordId,
                defaultSelectId,
            )
        }
        setContent {
            ZybDocCommon.provider.renderContent {
                // remember keeps the same state across recompositions, so listener writes trigger
                // recomposition.
                keyboardHeight = remember { mutableStateOf(0) }
                SelectImageScreen(
                    model,
                    statusBarHeight,
                    keyboardHeight.value,
                    {
                        if (it) {
                            ActivityHelper.showExportDialog(this)
                        } else {
                            ActivityHelper.hideExportDialog(this)
                        }
                    }, {
                        // false just closes; true opens DcIndexActivity first, then closes.
                        if (!it) {
                            finish()
                        } else {
                            startActivity(DcIndexActivity.createIntent(this))
                            finish()
                        }
                    }) {
                    // The supplied action runs only when the storage check reports it allowed.
                    ZybDocCommon.provider.checkStorage(this) { allowed -> if (allowed) it() }
                }
            }
        }
        KeyboardHeightProvider.register(this, object : KeyboardHeightListener {
            override fun onKeyboardHeightChanged(screenHeight: Int, width: Int) {

                // 确保在contentView初始化后执行
                if (this@SelectImageActivity::keyboardHeight.isInitialized) {
                    if (keyboardHeight.value < 0) {
                        // A negative stored value is subtracted, e.g. 600 px at density 2 with -10
                        // stored gives 300 - (-10) = 310.
                        keyboardHeight.value =
                            (screenHeight / resources.displayMetrics.density).toInt() - keyboardHeight.value
                    } else {
                        keyboardHeight.value =
                            (screenHeight / resources.displayMetrics.density).toInt()
                    }
                }
            }
        })
    }
}
