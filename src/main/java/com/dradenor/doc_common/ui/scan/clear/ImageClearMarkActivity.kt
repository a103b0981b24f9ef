/*
 * Lets the user erase marks on one scanned page image and saves the result back to its task. A
 * caller starts it through createIntent with a task id and an image id. onCreate builds the views,
 * then loadTaskFromIntent finds the matching ImageTask, loads its source image through Glide and
 * hands the bitmap to DrawView. The seek bar sets the eraser width, and DrawView reports undo and
 * redo counts that enable the step buttons. The complete button runs handleSave, which writes the
 * edited bitmaps on the IO dispatcher and updates the task before the screen finishes.
 */
package com.dradenor.doc_common.ui.scan.clear

import logging.Logger
import com.baidu.homework.common.ui.dialog.DialogUtil
import display.DensityUtil
import helper.ActivityHelper
import util.PreferenceHelper as PreferenceUtil
import utils.BitmapUtils as BitmapUtil
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.baidu.homework.activity.base.ZybBaseActivity
import com.bumptech.glide.Glide
import com.dradenor.doc_common.R
import com.dradenor.doc_common.common.ScanPreference
import com.dradenor.doc_common.task.ImageTask
import com.dradenor.doc_common.task.ScanTaskManager
import com.dradenor.doc_common.ui.widget.DrawView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.bumptech.glide.request.target.CustomTarget as SizedTarget
import tracking.EventTracker
import com.bumptech.glide.request.transition.Transition as ImageTransition

/**
 * 图片设橡皮擦
 *
 * @className: ImageClearMarkActivity
 * @packageName: com.dradenor.doc_common.ui.scan.clear
 */
class ImageClearMarkActivity : ZybBaseActivity(), View.OnClickListener {

    /**
     * The page being edited; it stays null until loadTaskFromIntent finds the image id in the
     * task, and handleSave does nothing further while it is null.
     */
    private var imageTask: ImageTask? = null
    private var drawView: DrawView? = null
    private var paintWidthSeekBar: SeekBar? = null
    private var prevStepIcon: ImageView? = null
    private var nextStepIcon: ImageView? = null
    private var prevStepText: TextView? = null
    private var nextStepText: TextView? = null
    /**
     * Preview square sized to the current eraser width; it is visible only while the seek bar is
     * being dragged.
     */
    private var paintWidthView: View? = null
    /**
     * Its height is set to the status bar height because the status bar is made translucent and
     * content would otherwise sit beneath it.
     */
    private var statusBarPlaceHolder: View? = null


    private val logger = Logger.getLogger("ClearMark")

    companion object {
        // Both extras are required: loadTaskFromIntent finishes the activity if either is null or
        // empty, so these key strings must match the ones it reads.
        fun createIntent(context: Context?, taskId: String?, imageId: String?): Intent {
            return Intent(context, ImageClearMarkActivity::class.java).apply {
                putExtra("DRAW_TASK_ID", taskId)
                putExtra("DRAW_IMAGE_ID", imageId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.setTranslucentStatusBar(this)
        setContentView(R.layout.scan_layout_activity_image_clear_mark)
        // If a light status bar cannot be applied, a fixed semi-transparent gray status bar color
        // is used instead.
        if (!ActivityHelper.setLightStatusBar(this)) {
            ActivityHelper.setStatusBarColor(this, Color.parseColor("#88888888"))
        }
        setSwipeBackEnabled(false)
        // initViews must run before loadTaskFromIntent because the Glide callback writes into
        // drawView and the seek bar.
        initViews()
        loadTaskFromIntent()
    }

    override fun enableLightStatusBar(): Boolean {
        return true
    }


    override fun enableImmersiveStatusBar(): Boolean {
        return true
    }

    override fun onBackPressed() {
        exit()
    }

    private fun exit() {
        EventTracker.onEvent("HD9_079")
        if (drawView?.isModify() == true) {
            finish()
        } else {
            finish()
        }
    }

    private fun clearDrawView() {
        drawView?.clear()
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_exit -> exit()
            // Undo and redo are delegated to DrawView, which then reports the new counts through
            // the setProgressStatus callback registered in initViews.
            R.id.iv_pre_step, R.id.tv_pre_step -> drawView?.back()
            R.id.iv_next_step, R.id.tv_next_step -> drawView?.forward()
            // Saving only happens when DrawView reports a change; otherwise the screen just
            // closes, and the completion event is logged in both cases.
            R.id.tv_complete -> {
                if (drawView?.isModify() == true) {
                    handleSave()
                } else {
                    exit()
                }
                EventTracker.onEvent("HD9_078")
            }
        }
    }

    /**
     * Maps seek bar progress linearly onto a width that starts at 6 and grows by 46 across the
     * full range: with max 100, progress 50 gives 46/100*50 = 23, plus 6 = 29. Truncation makes
     * nearby progress values share a width, so 0, 1 and 2 all give 6.
     */
    private fun progressToWidth(progress: Int) =
        (46 / ((paintWidthSeekBar?.max ?: 100) * 1.0f) * progress).toInt() + 6

    /**
     * Inverse of progressToWidth, used to position the seek bar for a stored width: 29 gives
     * (29-6)/0.46 = 50. A width below 6 yields a negative progress.
     */
    private fun widthToProgress(width: Int) =
        ((width - 6) / (46 / ((paintWidthSeekBar?.max ?: 100) * 1.0f))).toInt()

    /**
     * Reassigning the layout params after changing the height makes the view pick up the new size.
     */
    private fun updateStatusBarPlaceHolder() {
        statusBarPlaceHolder?.layoutParams?.apply {
            height = ActivityHelper.getStatusBarHeight(this@ImageClearMarkActivity)
        }.also {
            statusBarPlaceHolder?.layoutParams = it
        }
    }

    private fun handleSave() {
        // Nothing happens when no dialog helper is available; otherwise the progress dialog stays
        // up while the work runs on the IO dispatcher.
        val dialogUtil = getDialogUtil()
        if (dialogUtil != null) {
            dialogUtil.show(this, "图片处理中", true)
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val image = imageTask ?: return@launch
                    val correctPath = image.correctPath
                    // The edit is applied to the corrected image decoded from disk, not to the
                    // screen-sized bitmap Glide loaded. A null result from DrawView is thrown so
                    // that the catch shows the failure toast.
                    val originBitmap = BitmapFactory.decodeFile(correctPath)
                    val applyTouchBitmap = drawView?.applyTouchLayer(originBitmap)
                        ?: throw IllegalArgumentException()
                    // The new file gets a fresh path, and the old corrected file is deleted only
                    // after applyMarkOp succeeds. If saving throws, the previous image is kept.
                    val newPath = image.generateCorrectPath()
                    BitmapUtil.saveBitmap(applyTouchBitmap, File(newPath), 100)
                    val oldFile = File(correctPath)

                    // 结果图与纠偏图不同时，结果图也要重新保存
                    val advancedPath = image.resultPath
                    // When the result image differs from the corrected one, DrawView's current
                    // bitmap is also written to a new advanced path and both paths go to
                    // applyMarkOp. The old result file is removed only after that call completes.
                    if (!TextUtils.equals(advancedPath, correctPath)) {
                        val advancedBitmap = drawView?.bitmap
                            ?: throw IllegalArgumentException()
                        val corrected = image.generateAdvancedPath()
                        BitmapUtil.saveBitmap(advancedBitmap, File(corrected), 100)
                        val advancedFile = File(advancedPath)
                        image.applyMarkOp(newPath, corrected).await()
                        if (advancedFile.exists()) advancedFile.delete()
                    } else {
                        image.applyMarkOp(newPath).await()
                    }
                    if (oldFile.exists()) oldFile.delete()

                    // UI work returns to the main thread: the task is told to refresh, the canvas
                    // is cleared and the screen closes.
                    withContext(Dispatchers.Main) {
                        dialogUtil.dismiss()
                        imageTask?.forceUpdate()
                        clearDrawView()
                        finish()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    withContext(Dispatchers.Main) {
                        DialogUtil.showToast("图片异常，保存失败")
                    }
                }
            }
        }
    }

    private fun initViews() {
        drawView = findViewById(R.id.draw_view)
        paintWidthSeekBar = findViewById(R.id.seek_bar)
        findViewById<View>(R.id.iv_exit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pre_step)?.apply {
            prevStepText = this
            setOnClickListener(this@ImageClearMarkActivity)
        }
        findViewById<ImageView>(R.id.iv_pre_step)?.apply {
            prevStepIcon = this
            setOnClickListener(this@ImageClearMarkActivity)
        }
        findViewById<ImageView>(R.id.iv_next_step)?.apply {
            nextStepIcon = this
            setOnClickListener(this@ImageClearMarkActivity)
        }
        findViewById<TextView>(R.id.tv_next_step)?.apply {
            nextStepText = this
            setOnClickListener(this@ImageClearMarkActivity)
        }

        paintWidthView = findViewById(R.id.view_paint_width)
        findViewById<View>(R.id.tv_complete).setOnClickListener(this)
        // Each progress change updates the eraser width and resizes the preview, including the
        // change set in code by restoreDefaults. The scale is the width relative to the minimum of
        // 6, so 29 gives about 4.83.
        paintWidthSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val width = progressToWidth(progress)
                drawView?.setPaintWidth(width)
                val scale = width / 6f
                updatePaintScale(scale)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                paintWidthView?.visibility = View.VISIBLE
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                paintWidthView?.visibility = View.GONE
            }
        })
        // DrawView reports how many undo and redo steps are available; each button pair is enabled
        // only when its count is above zero.
        drawView?.setProgressStatus { backCount, nextCount ->
            updatePrevStepState(backCount > 0)
            updateNextStepState(nextCount > 0)
        }
        statusBarPlaceHolder = findViewById(R.id.status_bar_place_holder)
        updateStatusBarPlaceHolder()
    }

    /**
     * Called from the Glide callback once the image is ready. Resetting DrawView first drops any
     * earlier strokes before the new background is set, and then the controls return to their
     * defaults.
     */
    private fun applyBitmap(bitmap: Bitmap) {
        drawView?.reset()
        drawView?.setBackgroundResource(bitmap)
        restoreDefaults()
    }

    private fun updateNextStepState(enable: Boolean) {
        nextStepIcon?.apply {
            setImageResource(if (enable) R.drawable.scan_ic_next_step_enable else R.drawable.scan_ic_next_step_disable)
            isEnabled = enable
        }
        nextStepText?.apply {
            setTextColor(
                ResourcesCompat.getColor(
                    this@ImageClearMarkActivity.resources,
                    if (enable) R.color.scan_141414 else R.color.scan_cc141414, null
                )
            )
            isEnabled = enable
        }
    }

    private fun updatePrevStepState(enable: Boolean) {
        prevStepIcon?.apply {
            setImageResource(if (enable) R.drawable.scan_ic_pre_step_enable else R.drawable.scan_ic_pre_step_disable)
            isEnabled = enable
        }
        prevStepText?.apply {
            setTextColor(
                ResourcesCompat.getColor(
                    this@ImageClearMarkActivity.resources,
                    if (enable) R.color.scan_141414 else R.color.scan_cc141414, null
                )
            )
            isEnabled = enable
        }
    }

    /**
     * The preview is a square whose side is 6dp times the scale. For example, width 29 at a
     * density of 3 gives 18 px * 4.83 = 87 px.
     */
    private fun updatePaintScale(scale: Float) {
        val dp6 = DensityUtil.dp2px(this, 6f)
        val widthHeight = (dp6 * scale).toInt()
        paintWidthView?.apply {
            val layoutParam = layoutParams as? RelativeLayout.LayoutParams
            layoutParam?.apply {
                this.width = widthHeight
                this.height = widthHeight
            }
            layoutParams = layoutParam
        }
        logger.log("scale: $scale width:$widthHeight height:$widthHeight")
    }

    /**
     * Both step buttons start disabled because a freshly loaded image has no history. The stored
     * width is applied to DrawView and converted to a seek bar position, which then fires
     * onProgressChanged and recomputes the width from that progress.
     */
    private fun restoreDefaults() {
        updatePrevStepState(false)
        updateNextStepState(false)
        val storePaintWidth = PreferenceUtil.getInt(ScanPreference.KEY_DRAW_PAINT_WIDTH)
        drawView?.setPaintWidth(storePaintWidth)
        val progress = widthToProgress(storePaintWidth)
        paintWidthSeekBar?.progress = progress
    }

    /**
     * Any missing piece closes the activity and returns early: the intent, either id, the task, an
     * empty page list, or no page with the id. Later code can therefore rely on imageTask being
     * set.
     */
    private fun loadTaskFromIntent() {
        val intent = intent
        if (intent == null) {
            finish()
            return
        }
        val taskId = intent.getStringExtra("DRAW_TASK_ID")
        val imageId = intent.getStringExtra("DRAW_IMAGE_ID")
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(imageId)) {
            finish()
            return
        }
        val task = ScanTaskManager.getTaskByScanId(taskId!!) ?: run {
            finish()
            return
        }
        val tasks = task.allTasks
        if (tasks.isEmpty()) {
            finish()
            return
        }
        // The first page whose imageId matches is used.
        for (item in tasks) {
            if (item.imageId == imageId) {
                imageTask = item
                break
            }
        }
        val taskItem = imageTask
        if (taskItem == null) {
            finish()
            return
        }

        val path = taskItem.resolveSourcePath()
        // The target asks Glide for a bitmap at the screen's width and height rather than the
        // file's full size.
        val target = object :
            SizedTarget<Bitmap>(
                DensityUtil.getScreenWidth(),
                DensityUtil.getScreenHeight()
            ) {
            override fun onLoadCleared(errorDrawable: Drawable?) {
            }

            override fun onResourceReady(resource: Bitmap, transition: ImageTransition<in Bitmap>?) {
                applyBitmap(resource)
            }
        }
        Glide.with(this).asBitmap().load(path).into(target)
    }
}
