/*
 * Shows the preview screen for one record. onCreate reads the record id from the launch intent,
 * builds a RecordPreviewModel for that id and renders RecordPreviewScreen inside the provider's
 * content wrapper. The screen gets lambdas for every navigation and permission action, so activity
 * starts and camera or picker calls stay here. Keyboard height flows the other way: a listener
 * writes into a Compose state that the screen reads.
 */
package com.dradenor.doc_common.ui.preview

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
import com.dradenor.doc_common.task.ImageTaskQueue
import com.dradenor.doc_common.ui.scan.ScannerActivity
import com.dradenor.doc_common.ui.scan.sort.ImageSortActivity
import com.dradenor.doc_common.util.KeyboardHeightListener
import com.dradenor.doc_common.util.KeyboardHeightProvider
import display.DensityUtil
import helper.ActivityHelper
import tracking.EventTracker

class RecordPreviewActivity : BaseActivity() {

    companion object {
        /**
         * onCreate reads both extras back under the same keys. Only the record id is checked
         * there, and the from value is not read in this activity.
         */
        fun createIntent(context: Context, recordId: String, from: String): Intent {
            return Intent(context, RecordPreviewActivity::class.java).apply {
                putExtra("EXTRA_RECORD_ID", recordId)
                putExtra("EXTRA_RECORD_FROM", from)
            }
        }
    }

    /**
     * This is created by remember inside setContent, so it stays uninitialized until the first
     * composition runs. The keyboard listener guards on that.
     */
    private lateinit var keyboardHeight: MutableState<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val statusBarHeight = DensityUtil.px2dp(this, ActivityHelper.getStatusBarHeight(this))
        // A missing or empty id finishes the activity and returns before any view model, content,
        // listener or event is set up.
        val recordId =
            intent?.getStringExtra("EXTRA_RECORD_ID")
                ?.takeIf { it.isNotEmpty() } ?: run {
                finish()
                return
            }
        // The factory receives the id, so the model is bound to this record. The viewModels
        // delegate keeps the same instance across configuration changes.
        val viewModel: RecordPreviewModel by viewModels { RecordPreviewModel.provideFactory(recordId) }

        setContent {
            ZybDocCommon.provider.renderContent {
                // remember keeps the same state object across recompositions, so the listener and
                // the screen share one holder.
                keyboardHeight = remember {
                    mutableStateOf(0)
                }
                RecordPreviewScreen(
                    viewModel = viewModel,
                    statusBarHeight = statusBarHeight,
                    keyboardHeight = keyboardHeight.value,
                    setStatusBarDarkMode = { isDark ->
                        if (isDark) ActivityHelper.setDarkStatusBar(this) else ActivityHelper.setLightStatusBar(this)
                    },
                    finishActivity = {
                        EventTracker.logEvent("MDD_102")
                        ImageTaskQueue.unbindScanTask()
                        finish()
                    },
                    gotoAddCropPage = { recordId, imageId ->
                        startActivity(
                            SelectImageActivity.createIntent(this, recordId, "", imageId)
                        )
                    },
                    gotoPhotoSortActivity = {
                        val intent =
                            ImageSortActivity.createIntent(this, it, true)
                        startActivity(intent)
                    },
                    showPermissionDialog = { recordId, imageId ->
                        startActivity(
                            ScannerActivity.createImageIntent(
                                this,
                                recordId,
                                imageId
                            )
                        )
                    },
                    askPermission = {
                        ZybDocCommon.provider.requestCameraPermission(this) { status ->
                            if (status) {
                                // This reads the current UI state at the moment permission is
                                // granted. The cast throws if the state is any other type, and a
                                // type2 outside 0 to 3 matches no branch and opens nothing.
                                when ((viewModel.uiStateFlow.value as RecordPreviewModel.PreviewUiState).type2) {
                                    0 -> {
                                        ZybDocCommon.provider.openCamera(this@RecordPreviewActivity, true)
                                    }
                                    1 -> {
                                        // Single mode is set to true before the picker opens for
                                        // case 1 and to false for case 3. Case 2 leaves whichever
                                        // mode was set last.
                                        ZybDocCommon.provider.setSingleMode(true)
                                        ZybDocCommon.provider.openPicker(
                                            this@RecordPreviewActivity,
                                            1
                                        )
                                    }
                                    2 -> {
                                        ZybDocCommon.provider.openPicker(this@RecordPreviewActivity, 2)
                                    }
                                    3 -> {
                                        ZybDocCommon.provider.setSingleMode(false)
                                        ZybDocCommon.provider.openPicker(
                                            this@RecordPreviewActivity,
                                            7
                                        )
                                    }
                                }
                            }
                        }
                    },
                    startPreviewActivity = { index ->
                        startActivity(
                            ImagePreviewActivity.createIntent(
                                this, recordId, index, ""
                            )
                        )
                    },
                    onRegisterCallback = { callback ->
                        ZybDocCommon.provider.registerResultCallback(this, callback)
                    }
                )
            }
        }
        KeyboardHeightProvider.register(this, object :
            KeyboardHeightListener {
            override fun onKeyboardHeightChanged(height: Int, type: Int) {
                // Keyboard callbacks can arrive before setContent has composed, when the state
                // does not exist yet.
                if (this@RecordPreviewActivity::keyboardHeight.isInitialized) {
                    // keyboard height arrives in px, the screen expects dp
                    val h = (height / resources.displayMetrics.density).toInt()
                    // A negative stored value is subtracted from the new height. For example, a
                    // stored -20 and a new height of 300 dp give 320. Otherwise, the new height
                    // simply replaces the stored value.
                    keyboardHeight.value =
                        if (keyboardHeight.value < 0) h - keyboardHeight.value else h
                }
            }
        })
        // This event is logged once per creation, after the content and the keyboard listener are
        // registered.
        EventTracker.logEvent("MDD_101")
    }
}
