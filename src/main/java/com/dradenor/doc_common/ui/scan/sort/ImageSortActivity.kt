/*
 * Shows the scanned pages of one scan in a three-column grid where the user can drag to reorder,
 * delete or preview them. The scan id comes from the intent built by createIntent. onCreate starts
 * observing SortViewModel's state, then asks it to load the images, and the loaded list drives
 * setupContent. User actions become SortViewModel events (UpdateImageIndex after a move or a
 * deletion, RemoveImage after confirmation), and the model's results come back through
 * observeViewModel. Each image's position is kept in ImageTask.cropType, which onItemMoved
 * rewrites before the whole list is sent for saving.
 */
package com.dradenor.doc_common.ui.scan.sort

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieListener
import com.baidu.homework.activity.base.ZybBaseActivity
import com.baidu.homework.common.ui.dialog.core.AlertController
import com.baidu.homework.common.ui.dialog.core.DialogConfig as DialogModifier
import com.baidu.homework.common.ui.list.CustomRecyclerView
import com.bumptech.glide.Glide
import com.dradenor.base.ui.ext.collectOn
import com.dradenor.base.ui.ext.flowOnLifecycle
import com.dradenor.doc_common.R
import com.dradenor.doc_common.common.ScanPreference
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.task.ImageTask
import com.dx.common.ui.widget.SecureLottieAnimationView
import com.dradenor.doc_common.util.ScanCache
import com.baidu.homework.common.ui.dialog.DialogUtil
import com.baidu.homework.common.ui.dialog.DialogBuilder
import util.PreferenceHelper as ScanPreferenceUtils
import tracking.EventTracker
import display.DensityUtil
import java.io.File

/**
 * The adapter and recyclerView are created only once images are loaded, so they stay null until
 * then and every call on them uses safe access.
 */
class ImageSortActivity : ZybBaseActivity() {
    private var adapter: SortPicItemAdapter? = null

    private var recyclerView: CustomRecyclerView? = null

    /**
     * Scoped to the activity by viewModels(), so the model survives configuration changes while
     * this screen is on the stack.
     */
    private val viewModel: SortViewModel by viewModels()

    /**
     * Set from the intent in onCreate; the activity finishes if the id is missing or empty, so
     * later code always sees a non-empty id.
     */
    private var scanId: String = ""

    /**
     * Defaults to false when the extra is absent and is passed unchanged into every RemoveImage
     * event.
     */
    private var forceDelete: Boolean = false

    /**
     * Working copy of the loaded tasks, handed to the adapter as its list; onItemMoved rewrites
     * the tasks' cropType values rather than reordering this list.
     */
    private var images: MutableList<ImageTask> = ArrayList()

    private val indexMap: MutableMap<String, Int> = mutableMapOf()

    companion object {
        // The extra keys must match those read in onCreate; an empty scanId makes the new activity
        // finish at once.
        fun createIntent(
            context: Context,
            scanId: String,
            forceDelete: Boolean = false
        ): Intent {
            return Intent(context, ImageSortActivity::class.java).apply {
                putExtra("SORT_SCAN_ID", scanId)
                putExtra("FORCE_DELETE_FLAG", forceDelete)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scan_layout_image_sort_activity)
        // A missing or empty id finishes the activity and returns before any observer or load is
        // started.
        scanId = intent?.getStringExtra("SORT_SCAN_ID")?.takeIf { it.isNotEmpty() } ?: run {
            finish()
            return
        }
        forceDelete = intent?.getBooleanExtra("FORCE_DELETE_FLAG", false) ?: false
        // Observation is set up first and LoadImages is dispatched next; the loaded list comes
        // back through the images collector into setupContent.
        observeViewModel()
        viewModel.handleEvent(SortViewModel.SortEvent.LoadImages(scanId))
        // The guide is shown while the preference flag is true, and the flag is cleared right
        // after, so it appears only on the first visit that reaches this point.
        if (ScanPreferenceUtils.getBoolean(ScanPreference.SHOW_IMAGE_SORT_GUIDE)) {
            this.showGuideDialog()
            ScanPreferenceUtils.setBoolean(ScanPreference.SHOW_IMAGE_SORT_GUIDE, false)
        }
        EventTracker.onEvent("HD9_058")
    }

    /**
     * An empty list closes the screen. Otherwise it builds the adapter over images, a three-column
     * grid, and drag support in which a long press starts the drag through the ItemTouchHelper.
     */
    private fun setupContent(imgList: List<ImageTask>) {
        if (imgList.isEmpty()) {
            finish()
            return
        }
        images = imgList.toMutableList()
        images.forEach {
            // The map records each image's index as first loaded. Later moves change
            // ImageTask.cropType but do not update this map.
            indexMap[it.imageId] = it.cropType
        }
        adapter = SortPicItemAdapter(this, images)
        recyclerView = findViewById<CustomRecyclerView?>(R.id.scan_sort_images)?.apply {
            layoutManager = GridLayoutManager(this@ImageSortActivity, 3)
            adapter = this@ImageSortActivity.adapter
        }

        val dragCallback = ItemDragCallback(adapter)
        val itemTouchHelper = ItemTouchHelper(dragCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)

        // A long press hands the pressed holder to startDrag on the helper attached above.
        adapter?.setLongClickListener {
            itemTouchHelper.startDrag(it)
        }
        adapter?.setItemListener(object : SortPicItemAdapter.ItemActionListener {
            override fun onItemDelete(index: Int, task: ImageTask) {
                showDeleteDialog(scanId, index, task)
            }

            override fun onItemMoved(fromPos: Int, toPos: Int) {
                // Shift the indices between the two positions and give the dragged item the target index
                images.forEach {
                    // index is read once before the loop, so an item shifts by at most one even
                    // though the loop runs over several positions. Example with fromPos 1 and
                    // toPos 3: item 2 becomes 1, item 3 becomes 2, item 1 becomes 3, and items 0
                    // and 4 stay.
                    val index = it.cropType
                    if (fromPos < toPos) {
                        for (i in (fromPos + 1)..toPos) {
                            if (index == i) {
                                it.cropType--
                            }
                            if (index == fromPos) {
                                it.cropType = toPos
                            }
                        }
                    } else {
                        // Moving backwards, for example fromPos 3 and toPos 1, the range is 1 and
                        // 2, so item 1 becomes 2, item 2 becomes 3 and item 3 becomes 1. When
                        // fromPos equals toPos the range is empty and nothing changes.
                        for (i in toPos until fromPos) {
                            if (index == i) {
                                it.cropType++
                            }
                            if (index == fromPos) {
                                it.cropType = toPos
                            }
                        }
                    }
                }
                // The whole list with its updated cropType values is sent; a successful update is
                // handled by the updateIndexState collector.
                viewModel.handleEvent(SortViewModel.SortEvent.UpdateImageIndex(scanId, images))
            }

            override fun onImageClick(task: ImageTask) {
                showImageDialog(task)
            }
        })

        findViewById<View?>(R.id.scan_sort_back)?.setOnClickListener {
            finish()
        }
        // Both back and done only finish the activity; the order is already sent after each move,
        // so nothing is saved here.
        findViewById<View?>(R.id.scan_sort_completed)?.setOnClickListener {
            finish()
            EventTracker.onEvent("HD9_059")
        }
    }

    /**
     * Each collectOn block reacts to one property of SortUiState inside a collection bound to this
     * activity's lifecycle.
     */
    private fun observeViewModel() {
        viewModel.uiState.flowOnLifecycle(
            lifecycleScope,
            lifecycle
        ) { coroutineScope, lastValues ->
            collectOn(coroutineScope, lastValues, SortViewModel.SortUiState::images) {
                // A null list is ignored, so setupContent runs only with a loaded list.
                if (it != null) {
                    setupContent(it)
                }
            }
            collectOn(coroutineScope, lastValues, SortViewModel.SortUiState::deleteState) {
                // After the view model reports a deletion, the item is removed from the adapter at
                // the reported index, and then the current images list is sent again with
                // UpdateImageIndex.
                val index = it.index
                val task = it.imageTask
                adapter?.removeItem(index, task)
                viewModel.handleEvent(SortViewModel.SortEvent.UpdateImageIndex(scanId, images))
            }
            collectOn(coroutineScope, lastValues, SortViewModel.SortUiState::updateIndexState) {
                // Only a successful index update marks ConvertTaskHolder ready and refreshes the
                // cache for this scan.
                if (it.indexUpdated) {
                    ConvertTaskHolder.ready = true
                    ScanCache.refresh(scanId)
                }
            }
        }
    }

    /**
     * Builds the confirmation dialog. The delete itself is done by the view model, and its result
     * returns through the deleteState collector.
     */
    private fun showDeleteDialog(scanId: String, index: Int, task: ImageTask) {
        val builder = this.getDialogUtil()?.createBuilder(this)
        builder?.setTitle(getString(R.string.dcl_delete_tip_title))
            ?.setMessage(getString(R.string.scan_delete_image_content))
            ?.applyMessageStyle()
            ?.setPositiveButton(getString(R.string.scan_delete))
            ?.setNegativeButton(getString(R.string.scan_cancel))
            ?.setButtonListener(object : DialogUtil.ButtonClickListener {
                // The left button is handled as cancel: it only closes the dialog and logs the
                // event.
                override fun OnLeftButtonClick() {
                    this@ImageSortActivity.getDialogUtil()?.dismissDialog()
                    EventTracker.onEventWithParams("HD9_026", "page", "2")
                }

                // The right button dispatches RemoveImage with the list position, the task and the
                // forceDelete flag from the intent.
                override fun OnRightButtonClick() {
                    viewModel.handleEvent(
                        SortViewModel.SortEvent.RemoveImage(
                            scanId,
                            index,
                            task,
                            forceDelete
                        )
                    )
                    EventTracker.onEventWithParams("HD9_027", "page", "2")
                }
            })
        builder?.show()
        EventTracker.onEventWithParams("HD9_025", "page", "2")
    }

    /**
     * Returns the same builder through apply so it can sit inside the call chain; the customizer
     * recolors the message text and sets it to 15sp.
     */
    private fun DialogBuilder.applyMessageStyle() = apply {
        this.applyCustomizer(object : DialogModifier() {
            override fun customModify(controller: AlertController?, v: View?) {
                v?.findViewById<TextView?>(R.id.iknow_alert_dialog_content_message)?.apply {
                    setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.scan_ff1b1e29,
                            null
                        )
                    )
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                }
            }
        })
    }

    private fun showGuideDialog() {
        val contentView =
            View.inflate(this@ImageSortActivity, R.layout.scan_layout_image_sort_guide, null)
        val knowView: View = contentView.findViewById(R.id.scan_iknow)
        val lottieView: SecureLottieAnimationView = contentView.findViewById(R.id.view_lottie)
        // Lottie loads the animation asset asynchronously. When it is ready, the listener applies
        // it to the view, loops it forever and plays it.
        val lottieTask = LottieCompositionFactory.fromAsset(
            this@ImageSortActivity,
            "anim/sort/data.json"
        )
        val listener = LottieListener<LottieComposition> { result ->
            lottieView.apply {
                repeatCount = LottieDrawable.INFINITE
                repeatMode = LottieDrawable.RESTART
                setComposition(result)
                imageAssetsFolder = "anim/sort/images"
                playAnimation()
            }
        }
        lottieTask.addListener(listener)
        knowView.setOnClickListener {
            this@ImageSortActivity.getDialogUtil()?.close()
            EventTracker.onEvent("HD9_061")
        }
        this@ImageSortActivity.getDialogUtil()?.createCustomBuilder(this@ImageSortActivity)
            ?.setView(contentView)
            ?.applyCustomizer(object : DialogModifier() {
                // Makes the custom content fill the dialog with 32dp side margins, a transparent
                // background and no padding on the content container. Any failure is printed, and
                // the dialog is still shown.
                override fun customModify(ctrl: AlertController, contentView: View) {
                    super.customModify(ctrl, contentView)
                    try {
                        val params = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        params.gravity = Gravity.CENTER
                        params.leftMargin = DensityUtil.dp2px(
                            this@ImageSortActivity,
                            32f
                        )
                        params.rightMargin = DensityUtil.dp2px(
                            this@ImageSortActivity,
                            32f
                        )
                        contentView.layoutParams = params
                        contentView.setBackgroundColor(Color.TRANSPARENT)
                        contentView.findViewById<View?>(R.id.iknow_alert_dialog_custom_content)
                            ?.apply {
                                setPadding(
                                    0,
                                    0,
                                    0,
                                    0,
                                )
                            }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            ?.show()
            ?.setOnDismissListener {
                // Removing the listener on dismiss keeps a composition that finishes loading later
                // from being applied to the closed dialog's view.
                lottieTask.removeListener(listener)
            }
        EventTracker.onEvent("HD9_060")
    }

    /**
     * Previews one task's source image at full size; tapping the image closes the dialog.
     */
    private fun showImageDialog(task: ImageTask) {
        val contentView =
            View.inflate(this@ImageSortActivity, R.layout.scan_layout_image_dialog, null)

        val imageView: ImageView = contentView.findViewById(R.id.scan_image)
        val imageFile = File(task.resolveSourcePath())
        // Glide loading is posted with a 300 ms delay, and a failed load shows the error drawable.
        imageView.postDelayed({
            Glide.with(this@ImageSortActivity)
                .load(imageFile)
                .error(R.drawable.uxc_empty_load_error)
                .into(imageView)
        }, 300L)
        imageView.setOnClickListener {
            this@ImageSortActivity.getDialogUtil()?.close()
        }
        // Captures the shown Dialog so its window dim can be set to 0.9 after show. If any builder
        // step returns null, dialog stays null and the dim is skipped.
        var dialog: Dialog? = null
        this@ImageSortActivity.getDialogUtil()?.createCustomBuilder(this@ImageSortActivity)
            ?.setView(contentView)
            ?.applyCustomizer(object : DialogModifier() {
                override fun customModify(ctrl: AlertController, contentView: View) {
                    super.customModify(ctrl, contentView)
                    try {
                        val params = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        params.gravity = Gravity.CENTER

                        contentView.layoutParams = params

                        contentView.setBackgroundColor(Color.TRANSPARENT)
                        contentView.findViewById<View?>(R.id.iknow_alert_dialog_custom_content)
                            ?.apply {
                                setPadding(
                                    0,
                                    0,
                                    0,
                                    0,
                                )
                            }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            ?.show()
            ?.also {
                dialog = it
            }
        dialog?.window?.setDimAmount(0.9f)
    }
}
