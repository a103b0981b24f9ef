/*
 * Hosts the export screen for the first task held by ConvertTaskHolder, and closes at once when
 * there is none. onCreate builds an ExportViewModel for that task and renders FileExportScreen
 * inside the provider's renderContent. It also wires the screen's navigation, status bar,
 * permission and prompt callbacks. Keyboard height reaches the screen through a Compose state that
 * composition stores in a field. A KeyboardHeightProvider listener, registered after setContent,
 * writes dp values into that state.
 */
package com.dradenor.doc_common.ui.convert.export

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
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.ui.index.DcIndexActivity
import com.dradenor.doc_common.util.ActivityStateUtil
import com.dradenor.doc_common.util.KeyboardHeightListener
import com.dradenor.doc_common.util.KeyboardHeightProvider
import tracking.EventTracker

class DcExportActivity : BaseActivity() {

    private val logger = Logger.getLogger("DcExportActivity")

    /**
     * This is null until the first composition runs, so any keyboard events that arrive earlier
     * are ignored.
     */
    private var keyboardHeight: MutableState<Int>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no pending task there is nothing to export, so onCreate stops before it registers
        // the keyboard listener or calls showIfAllowed.
        val task = ConvertTaskHolder.getFirstTask()
        if (task == null) {
            finish()
            return
        }

        // The lazy viewModels delegate keeps the model across configuration changes, and the
        // factory ties it to this task.
        val model: ExportViewModel by viewModels {
            ExportViewModel.provideFactory(task)
        }
        val statusBarHeight = this.statusBarHeight
        setContent {
            ZybDocCommon.provider.renderContent {
                val keyboardHeightState = remember {
                    mutableStateOf(0)
                }
                keyboardHeight = keyboardHeightState
                // Negative heights reach the screen as 0. The index route marks the task holder
                // complete before it leaves and opens DcIndexActivity. Storage requests call back
                // only when permission is granted.
                FileExportScreen(
                    model,
                    statusBarHeight,
                    keyboardHeightState.value.coerceAtLeast(0),
                    navigateToBack = {
                        finish()
                        EventTracker.onEvent("GQM_024")
                    },
                    navigateToIndex = {
                        ConvertTaskHolder.complete()
                        EventTracker.onEvent("GQM_023")
                        ZybDocCommon.provider.navigateBack(this@DcExportActivity, true)
                        startActivity(DcIndexActivity.createIntent(this))
                        finish()
                    },
                    navigateToHome = {
                        ZybDocCommon.provider.navigateBack(this@DcExportActivity, true)
                    },
                    showTips = true,
                    statusBarMode = { isDarkMode ->
                        if (isDarkMode) {
                            ActivityHelper.setStatusBarDark(this)
                        } else {
                            ActivityHelper.setStatusBarLight(this)
                        }
                    },
                    requestStoragePermission = { callback ->
                        ZybDocCommon.provider.checkStorage(this) { granted -> if (granted) callback() }
                    },
                    "mydoc",
                    startNps = {
                        ZybDocCommon.provider.showIfAllowed(this, false) {
                            // This condition always answers true, unlike the alive check used at
                            // the end of onCreate.
                            true
                        }
                    },
                )
            }
        }

        KeyboardHeightProvider.register(
            this,
            object : KeyboardHeightListener {
                override fun onKeyboardHeightChanged(height: Int, keyboardStatus: Int) {
                    val state = keyboardHeight
                    if (state != null) {
                        // pixels to dp
                        val dpHeight = (height / resources.displayMetrics.density).toInt()

                        // A negative stored value is turned into dpHeight minus that value, so -20
                        // with 300 dp gives 320. Otherwise the new dp height replaces the old
                        // value.
                        if (state.value < 0) {
                            state.value = dpHeight - state.value
                        } else {
                            state.value = dpHeight
                        }
                        logger.info("height: $height keyboardHeight:${state.value}")
                    }
                }
            },
        )

        ZybDocCommon.provider.showIfAllowed(this, false) {
            // The condition passed to the provider is whether this activity is still alive.
            ActivityStateUtil.isActivityAlive(this)
        }
    }

    companion object {

        /**
         * Builds an explicit intent with no extras, because the activity reads its task from
         * ConvertTaskHolder.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, DcExportActivity::class.java)
            return intent
        }
    }
}
