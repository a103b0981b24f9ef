/*
 * Shows one conversion task's progress, failure or result for the ConvertType a subclass picks.
 * onCreateView inflates the binding and sets up the Compose image pager, web view, keyboard
 * listener and retry click. onViewCreated then observes the task's state LiveData and starts the
 * task. Each state change switches which of the loading, failure, no-excel and web containers is
 * visible, and a loading state runs a timed percentage animation. Every task lookup goes through
 * ConvertTaskHolder keyed by convertType, and a missing task leaves that step undone without
 * error.
 */
package com.dradenor.doc_common.ui.convert.fragment

import logging.Logger
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.google.accompanist.pager.rememberPagerState
import com.dradenor.doc_common.R
import com.dradenor.doc_common.data.ConvertState
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.databinding.DocTransLayoutTypeFragmentBinding
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.ui.convert.TransitionPager
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.pageButtonColor
import com.dradenor.doc_common.ui.widget.TurnPageButtons
import com.dradenor.doc_common.util.KeyboardHeightListener
import com.dradenor.doc_common.util.KeyboardHeightProvider
import kotlinx.coroutines.launch
import webview.WebViewHelper

abstract class TypeFragment : Fragment(), View.OnClickListener {
    private val logger = Logger.getLogger("TypeFragment")
    /**
     * Set in onCreateView and never cleared here; every access uses safe calls, so calls made
     * before inflation do nothing.
     */
    private var binding: DocTransLayoutTypeFragmentBinding? = null
    protected fun getBinding(): DocTransLayoutTypeFragmentBinding? = this.binding
    /**
     * Key for every ConvertTaskHolder lookup in this class.
     */
    abstract val convertType: ConvertType
    /**
     * Kept so a second loading state does not start a parallel animation.
     */
    private var progressAnimator: ValueAnimator? = null

    private fun composeImagesView() {
        val task = ConvertTaskHolder.findTask(this.convertType)
        if (task != null) {
            // The state and image list are read once, when the content is set, and this content is
            // not rebuilt when the task's LiveData changes later; a null state falls back to
            // CONVERT_IN_PROGRESS.
            val convertState = task.getStateLive().value ?: ConvertState.CONVERT_IN_PROGRESS
            val imageBeans = task.getImages()
            binding?.loadingImages?.setContent {
                ZybDocCommon.provider.renderContent {
                    val pagerState = rememberPagerState()
                    val coroutineScope = rememberCoroutineScope()
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        TransitionPager(convertState, imageBeans, pagerState)
                        Spacer(modifier = Modifier.height(16.dp))
                        // The page count is clamped to at least 1, so the buttons get a valid
                        // total even with no images. The click callback ignores isShow and
                        // animates the pager to the requested page on the composition's coroutine
                        // scope.
                        TurnPageButtons(
                            pagerState.currentPage,
                            pagerState.pageCount.coerceAtLeast(1),
                            ThemeColors.pageButtonColor(),
                            R.drawable.doc_trans_ic_convert_page_enable,
                            R.drawable.doc_trans_ic_convert_page_disable,
                            { page, isShow ->
                                coroutineScope.launch {
                                    pagerState.animateScrollToPage(page)
                                }
                            }
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                    }
                }
            }
        }
    }

    private fun updateProgressText(animator: ValueAnimator) {
        // Values run from 0 to 98 as set by ofInt, and are shown in the processing string as, for
        // example, "45%".
        val progress = animator.animatedValue as Int
        binding?.loadingText?.text = activity?.getString(R.string.doc_trans_image_processing, "$progress%")
    }

    // Simulated progress up to 98%, two seconds per image
    private fun startProgressAnimation() {
        // Repeated loading states keep the running animation instead of restarting it from 0.
        if (progressAnimator?.isRunning == true) return

        val task = ConvertTaskHolder.findTask(this.convertType) ?: return
        val images = task.getImages()
        val imageCount = images.size
        // For example, 3 images give 6000 ms to go from 0 to 98; with no images the duration is 0
        // ms, so the animation jumps straight to its end value.
        val duration = imageCount * 2000L

        progressAnimator = ValueAnimator.ofInt(0, 98).apply {
            this.duration = duration
            addUpdateListener { animator ->
                updateProgressText(animator)
            }
        }
        progressAnimator?.start()
    }

    /**
     * The Boolean says whether the retry button is shown. Only UPLOAD_FAILURE and the fallback
     * branch allow a retry; the too-frequent, too-big and verify failures hide it.
     */
    private fun getStateMessage(state: ConvertState): Pair<String, Boolean> {
        return when (state) {
            ConvertState.UPLOAD_FAILURE -> "上传失败" to true
            ConvertState.CONVERT_TOO_FREQUENT -> "转换太频繁，请稍后再试" to false
            ConvertState.CONVERT_TOO_BIG -> "转换文件太大" to false
            ConvertState.CONVERT_VERIFY_FAILURE -> "文件审核不通过" to false
            else -> "转换失败，请重试" to true
        }
    }

    private fun handleConvertState(state: ConvertState) {
        // Failure is checked first, so any state whose isFailure() is true takes this branch,
        // whatever later branch it might also match.
        if (state.isFailure()) {
            binding?.convertFailure?.visibility = View.VISIBLE
            binding?.webContainer?.visibility = View.GONE
            binding?.convertLoading?.visibility = View.GONE
            binding?.loadingImages?.visibility = View.GONE

            val (message, showRetry) = getStateMessage(state)
            binding?.failReason?.text = message
            binding?.convertRetry?.visibility = if (showRetry) View.VISIBLE else View.GONE

        } else if (state == ConvertState.CONVERT_NO_EXCEL) {
            showNoExcelView()
        } else if (state == ConvertState.CONVERT_SUCCESS) {
            showResultView()
        } else if (state == ConvertState.UNKNOWN ||
            state == ConvertState.UPLOAD_IN_PROGRESS ||
            state == ConvertState.UPLOAD_SUCCESS ||
            state == ConvertState.CONVERT_IN_PROGRESS
        ) {
            // If the loading view is already shown, later progress states, such as UPLOAD_SUCCESS
            // after UPLOAD_IN_PROGRESS, do not reset the text to 0% while the animator runs.
            if (binding?.convertLoading?.visibility == View.VISIBLE) return

            binding?.loadingText?.text = activity?.getString(R.string.doc_trans_image_processing, "0%")
            binding?.convertFailure?.visibility = View.GONE
            binding?.webContainer?.visibility = View.GONE
            binding?.convertLoading?.visibility = View.VISIBLE
            binding?.loadingImages?.visibility = View.GONE
            startProgressAnimation()
        }
    }

    /**
     * Open so subclasses can add to the result display; the base version only swaps the web
     * container in.
     */
    open fun showResultView() {
        binding?.convertFailure?.visibility = View.GONE
        binding?.webContainer?.visibility = View.VISIBLE
        binding?.convertLoading?.visibility = View.GONE
        binding?.loadingImages?.visibility = View.GONE
    }

    open fun showNoExcelView() {
        binding?.convertFailure?.visibility = View.GONE
        binding?.webContainer?.visibility = View.GONE
        binding?.convertLoading?.visibility = View.GONE
        binding?.loadingImages?.visibility = View.GONE
        binding?.convertNoExcel?.visibility = View.VISIBLE
    }

    private fun setupWebView() {
        binding?.webView?.apply {
            // WebZoomListener applies per-URL zoom settings each time a page finishes loading.
            setPageStatusListener(WebZoomListener())
            WebViewHelper.initWebView(this, 1)
        }
    }

    /**
     * Last computed keyboard height in pixels, kept across callbacks of the listener below.
     */
    private var keyboardHeight = 0
    private fun setupKeyboardListener() {
        getActivity()?.let { activity ->
            KeyboardHeightProvider.register(activity, object : KeyboardHeightListener {
                override fun onKeyboardHeightChanged(height: Int, navigationBarHeight: Int) {
                    // A negative stored value is subtracted from the new height; otherwise the
                    // reported height is used as is.
                    keyboardHeight = if (keyboardHeight < 0) {
                        height - keyboardHeight
                    } else {
                        height
                    }
                    // Resize the placeholder view above the keyboard, minus the bottom bar
                    getBinding()?.let { binding ->
                        val layoutParams = binding.inputHeightView.layoutParams
                        if (layoutParams != null) {
                            // For example, an 800 px keyboard with a 210 px offset gives 590. A
                            // hidden keyboard (0) gives -210, which is clamped to 0.
                            val finalHeight =
                                keyboardHeight - activity.resources.getDimensionPixelOffset(R.dimen.doc_trans_preview_bottom_70dp)
                            layoutParams.height = finalHeight.coerceAtLeast(0)
                            // Setting layoutParams again makes the view lay out with the new
                            // height.
                            getBinding()?.inputHeightView?.layoutParams = layoutParams
                        }
                    }
                    logger.log("height: $height keyboardHeight:$keyboardHeight")
                }
            })
        }
    }

    private fun initViews() {
        // Runs inside onCreateView right after inflation, so binding is already set for all of
        // these steps.
        composeImagesView()
        setupWebView()
        setupKeyboardListener()
        // The fragment itself handles the click; see onClick.
        binding?.convertRetry?.setOnClickListener(this@TypeFragment)
    }

    /**
     * Uses viewLifecycleOwner, so it must run after onCreateView. The observer stops with the
     * view, and LiveData delivers its current value as soon as the observer is attached.
     */
    protected fun observeConvertState() {
        ConvertTaskHolder.findTask(this.convertType)?.let { task ->
            task.getStateLive().observe(viewLifecycleOwner) { state ->
                handleConvertState(state)
            }
        }
    }

    protected fun startConvert() {
        // Called after observing, so the state changes that start causes reach handleConvertState.
        ConvertTaskHolder.findTask(this.convertType)?.start()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.convert_retry -> {
                // Only the retry button is routed here. The task restarts, and its new states
                // arrive through the same observer.
                ConvertTaskHolder.findTask(this.convertType)?.restart()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DocTransLayoutTypeFragmentBinding.inflate(inflater)
        initViews()
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding?.webView?.destroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeConvertState()
        startConvert()
    }
}
