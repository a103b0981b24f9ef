/*
 * Hosts a web-based assistant page in a web view that is created lazily, together with a native
 * input bar, a horizontal toolbar and send, stop and close buttons. onCreateView inflates the
 * layout, connects the toolbar adapter to the view model's config flow, wires the buttons and text
 * watcher, and installs the inset and keyboard-height listeners. lazyInit later creates the web
 * view, loads the page, registers the h5 actions and asks the view model for config. Tapping a
 * toolbar item stores selectedItemId and shows the input bar. Sending passes that id and the text
 * to AssistantWebBridge, and keyboard and visibility changes are pushed to the page as well.
 */
package com.lantatec.yzune.wakeupschedule.aaa.learn

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import appcontext.AppContextHolder
import com.baidu.homework.activity.web.actions.WebAction
import com.baidu.homework.common.ui.widget.HybridWebView
import com.bumptech.glide.Glide
import com.lantatec.yzune.wakeupschedule.LazyLoadBaseFragment
import com.lantatec.yzune.wakeupschedule.R
import display.DensityUtil as SizeUtils
import com.lantatec.yzune.wakeupschedule.aaa.v1.Config
import com.lantatec.yzune.wakeupschedule.ext.RootViewProvider
import com.lantatec.yzune.wakeupschedule.ext.flowOnSingleLifecycle
import com.lantatec.yzune.wakeupschedule.ext.lazyFindFragmentView
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.utils.KeyboardHeightWatcher
import com.lantatec.yzune.wakeupschedule.widget.NestedHomeWebView
import keyboard.KeyboardUtils
import network.NetworkUtils
import display.DensityUtil as StatusBarUtils
import creator.ViewHolderCreator
import listener.OnItemClickListener
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.json.JSONObject
import adapter.HolidayListAdapter
import display.DensityUtil as ScreenUtils
import tracking.EventTracker as Analytics
import toast.ToastUtils
import viewholder.BaseViewHolder
import webview.WebViewHelper

/**
 * One onClick serves the send, stop and close buttons. rootView is assigned in onCreateView before
 * any of the lazy view properties below is first read there.
 */
class AssistantFragment : LazyLoadBaseFragment(), RootViewProvider, View.OnClickListener {
    override lateinit var rootView: View

    /**
     * Counts the reloads triggered by the render process listener. It stops at 3 and is never
     * reset.
     */
    private var retryCount = 0
    /**
     * Stays null until lazyInit. Every use goes through ?. or an early return, so calls made
     * before lazy init do nothing.
     */
    private var webView: NestedHomeWebView? = null

    /**
     * Each view is looked up on first access. onCreateView reads them only after inflating
     * rootView.
     */
    private val container by lazyFindFragmentView<FrameLayout>(R.id.container)
    private val toolbarRecycler by lazyFindFragmentView<RecyclerView>(R.id.toolbarRecycler)
    private val inputLayout by lazyFindFragmentView<View>(R.id.inputLayout)
    private val inputEditText by lazyFindFragmentView<EditText>(R.id.inputEditText)
    private val stopButton by lazyFindFragmentView<ImageView>(R.id.btnStop)
    private val sendButton by lazyFindFragmentView<ImageView>(R.id.btnSend)
    private val inputBar by lazyFindFragmentView<ConstraintLayout>(R.id.inputBar)
    private val toolbarTitle by lazyFindFragmentView<TextView>(R.id.toolbarTitle)
    private val toolbarIcon by lazyFindFragmentView<ImageView>(R.id.toolbarIcon)
    private val closeButton by lazyFindFragmentView<ImageView>(R.id.btnClose)

    private val viewModel by viewModels<AssistantViewModel>()
    /**
     * One drawable request builder shared by the toolbar tap handler and every ToolbarViewHolder.
     */
    private val glideRequestManager by lazy(LazyThreadSafetyMode.NONE) { Glide.with(this).asDrawable() }

    /**
     * The click lambda ignores a null item. Otherwise it records the item id, shows the input bar
     * and copies the item's title and icon into the bar header.
     */
    private val toolbarAdapter = HolidayListAdapter<Config.ToolbarItem>(object :
        ViewHolderCreator<Config.ToolbarItem> {
        override fun createViewHolder(context: Context, group: ViewGroup, viewType: Int): BaseViewHolder<Config.ToolbarItem> {
            return ToolbarViewHolder(context, group)
        }
    },
        { view, position, obj ->
            val item = obj ?: return@HolidayListAdapter
            selectedItemId = item.id
            inputBar.visibility = View.VISIBLE
            toolbarTitle.text = item.title
            glideRequestManager.load(item.icon).into(toolbarIcon)
        }
    )

    /**
     * Holds the last state reported by the height listener, so true is sent to the page only on a
     * hidden-to-shown change.
     */
    private var keyboardVisible = false
    /**
     * Defaults to 200 and is reset to 200 after a send and on close. It is sent both as the
     * analytics type and to the bridge.
     */
    private var selectedItemId = 200
    private val keyboardHeightListener: KeyboardHeightWatcher.OnKeyboardHeightListener =
        KeyboardHeightWatcher.OnKeyboardHeightListener { keyboardHeight ->
            /**
             * 当键盘高度大于指定阈值时，认为键盘处于显示状态，否则处于隐藏状态
             */
            val threshold = (ScreenUtils.getScreenHeight() * 0.15f).toInt()
            // Example: with a 2000 px screen the threshold is 300 px, so a 400 px report counts as
            // shown and a 120 px report as hidden.
            if (keyboardHeight > threshold) {
                if (!keyboardVisible) {
                    webView?.let { AssistantWebBridge.setKeyboardVisible(it, true) }
                    inputEditText.isCursorVisible = true
                }
                keyboardVisible = true
            } else {
                // Unlike the shown branch, this notifies the page and hides the cursor on every
                // below-threshold report, not just on the change.
                webView?.let { AssistantWebBridge.setKeyboardVisible(it, false) }
                inputEditText.isCursorVisible = false
                keyboardVisible = false
            }
        }

    /**
     * Declared inner so it can reuse the fragment's glideRequestManager.
     */
    inner class ToolbarViewHolder(
        context: Context,
        parent: ViewGroup,
        layoutRes: Int = R.layout.item_index_toolbar,
    ) : BaseViewHolder<Config.ToolbarItem>(context, parent, layoutRes) {
        /**
         * 渲染列表中的icon标题
         */

        private val iconView = findView(R.id.toolbarItemIcon) as ImageView
        private val titleView = findView(R.id.toolbarItemTitle) as TextView

        override fun bindData(itemData: Config.ToolbarItem, position: Int) {
            bind(itemData, position)
        }

        private fun bind(item: Config.ToolbarItem, position: Int) {
            titleView.text = item.title
            glideRequestManager.load(item.icon).into(iconView)
        }

        /**
         * The whole row is clickable and forwards to the adapter's listener, which runs the lambda
         * given to toolbarAdapter.
         */
        override fun setClickListener(onItemClickListener: OnItemClickListener) {
            itemView.setOnClickListener(onItemClickListener)
        }
    }

    private fun dispatchPageVisible(visible: Boolean) {
        /**
         * 将页面可见/不可见状态分发到webView
         */
        if (isRemoving || isDetached) return
        // The script calls fePageVisible only if the page defines it. The flag is passed as the
        // string 'true' or 'false', and the result is ignored.
        webView?.evaluateJavascript(
            """
                javascript:if(window&&window.fePageVisible){window.fePageVisible('$visible')};
                """.trimIndent(),
        ) { }
    }

    private fun registerObserve() {
        lifecycleScope.launch {
            // Collects only while the lifecycle is at least STARTED. collectLatest drops an
            // unfinished update when a newer config arrives, and each config replaces the whole
            // toolbar list.
            viewModel.config.flowOnSingleLifecycle(lifecycle, Lifecycle.State.STARTED, false)
                .collectLatest { config ->
                    toolbarAdapter.setData(config.toolbar)
                }
        }
    }

    /**
     * 构建页面URL
     * @return 页面URL
     */
    private fun buildPageUrl(): String {
        val url =
            "zyb://wakeup-core/page/pages/aiAssistant/index?KdzyHideTitle=1&staBarFull=1&staBarStyle=0&logoLoading=1 "
        // Appends the status bar height in dp unless the URL already carries it. The URL contains
        // "?", so "&" is used; for example 72 px at density 3.0 gives "&statusBarHeight=24".
        return if (url.contains("statusBarHeight=")) {
            url
        } else {
            val statusBarPx = SizeUtils.px2dp(
                AppContextHolder.getContext(),
                StatusBarUtils.getStatusBarHeight(AppContextHolder.getContext())
            )
            val separator = if (url.contains("?")) "&" else "?"
            "$url${separator}statusBarHeight=$statusBarPx"
        }
    }


    private fun initWebView() {
        // 设置WebView样式，加载页面并注册h5交互
        val webView = this.webView ?: return
        // Returns above when no web view exists yet, so this setup runs only after lazyInit
        // assigns one.
        WebViewHelper.initWebView(webView, 1)
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        webView.setNestedScrollingEnabled(false)
        webView.systemWebView?.let { systemWebView ->
            systemWebView.setBackgroundColor(Color.TRANSPARENT)
            systemWebView.setNestedScrollingEnabled(false)
            systemWebView.setOverScrollMode(View.OVER_SCROLL_NEVER)
            systemWebView.isHorizontalScrollBarEnabled = false
            systemWebView.isVerticalScrollBarEnabled = false
        }
        webView.loadUrl(buildPageUrl())

        // On each render process callback, at most 3 reloads are scheduled, each 200 ms later.
        // Further callbacks do nothing.
        webView.setRenderProcessListener { _, _ ->
            if (retryCount < 3) {
                webView.postDelayed({ webView.reload() }, 200)
                retryCount++
            }
            true
        }
        // 收起键盘
        registerAction(webView, "hiddenKeyboard", object : com.baidu.homework.activity.web.actions.WebAction() {
            override fun onAction(mActivity: Activity?, jsonObject: JSONObject?, callBack: HybridWebView.ReturnCallback?) {
                KeyboardUtils.hideKeyboard(mActivity)
            }
        })
        // 切换停止按钮
        registerAction(webView, "switchStopBtn", object : com.baidu.homework.activity.web.actions.WebAction() {
            override fun onAction(mActivity: Activity?, jsonObject: JSONObject?, callBack: HybridWebView.ReturnCallback?) {
                // A missing payload is ignored. A missing or non-numeric "show" reads as 0 through
                // optInt, so it restores the send button.
                jsonObject ?: return
                // 0 shows send and hides stop, and 1 does the reverse. Any other value leaves both
                // buttons unchanged.
                when (jsonObject.optInt("show")) {
                    0 -> {
                        stopButton.visibility = View.GONE
                        sendButton.visibility = View.VISIBLE
                    }
                    1 -> {
                        stopButton.visibility = View.VISIBLE
                        sendButton.visibility = View.GONE
                    }
                }
            }
        })
    }

    private fun setupInsets() {
        /**
         * 键盘弹起时，添加底部margin
         */
        val inputLayoutPadding =
            (inputLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val activity = activity as? ScheduleActivity
        val hasBottomNavBar = activity?.hasBottomNavigation() == true
        // Inside a ScheduleActivity that reports a bottom navigation, root bottom padding is set
        // to 0. Otherwise the inflated padding is kept.
        val defaultPadding = if (hasBottomNavBar) {
            0
        } else {
            rootView.paddingBottom
        }

        rootView.setPadding(
            rootView.paddingLeft,
            rootView.paddingTop,
            rootView.paddingRight,
            defaultPadding
        )
        // Runs on each inset dispatch and moves the input bar above the keyboard.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val bottomNavigationInsets =
                insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val isKeyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime())

            inputLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                bottomMargin = if (isKeyboardVisible) {
                    // Example: an ime bottom of 900 and a navigation height of 150 give a margin
                    // of 750. If the navigation is taller than the keyboard inset, the margin is
                    // clamped to 0.
                    if (hasBottomNavBar) maxOf(
                        imeInsets.bottom - (activity?.bottomNavigationHeight() ?: 0),
                        0
                    ) else imeInsets.bottom
                } else {
                    // With the keyboard hidden, the original margin is restored. The system
                    // navigation bar inset is added only when there is no bottom navigation.
                    inputLayoutPadding + if (hasBottomNavBar) 0 else bottomNavigationInsets.bottom
                }
            }

            // Root padding is dropped while the keyboard shows, so only the margin lifts the bar.
            view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                if (isKeyboardVisible) 0 else defaultPadding
            )
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    override fun lazyInit() {
        // The web view fills the container. It must be assigned before initWebView, which returns
        // early on null.
        webView = NestedHomeWebView(requireContext()).also { newWebView ->
            container.addView(
                newWebView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
        }
        // 初始化页面
        initWebView()
        // The result reaches the toolbar through the flow collected in registerObserve.
        viewModel.loadConfig(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflation must come first because every lazy view lookup below depends on rootView.
        rootView = inflater.inflate(R.layout.fragment_assistant, container, false)
        toolbarRecycler.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        toolbarRecycler.adapter = toolbarAdapter
        registerObserve()
        // Starts in the idle state, with send shown. switchStopBtn and btnStop toggle the buttons
        // afterwards.
        stopButton.visibility = View.GONE
        sendButton.visibility = View.VISIBLE
        stopButton.setOnClickListener(this)
        sendButton.setOnClickListener(this)
        closeButton.setOnClickListener(this)
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // A blank field shows the message icon, and any non-blank text shows the send
                // icon.
                sendButton.setImageResource(
                    if (editable.isNullOrBlank()) {
                        R.mipmap.ic_keyboard_message_green
                    } else {
                        R.drawable.v1_interactive_message_send
                    }
                )
            }
        })
        setupInsets()
        // Paired with the unregister call in onDestroy.
        activity?.let { KeyboardHeightWatcher.register(it, keyboardHeightListener) }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the web view created in lazyInit.
        webView?.destroy()
        activity?.let { KeyboardHeightWatcher.unregister(it, keyboardHeightListener) }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSend -> {
                // Both events are logged before the network and empty-text checks, so every tap is
                // counted.
                Analytics.logEvent("KCV_002", "type", selectedItemId.toString())
                Analytics.logEvent("KCV_003", "status", "1")
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(
                        requireContext(),
                        "请检查网络连接",
                        1
                    ).show()
                    return
                }
                // Text is trimmed. If it is empty or no web view exists, the tap stops here and
                // the input bar stays open.
                val content = inputEditText.text?.toString()?.trim().orEmpty()
                val webView = webView
                if (content.isEmpty() || webView == null) return
                // Hides the bar and keyboard before sending. It then clears the field and resets
                // the selection to 200, which ignores any toolbar item tapped earlier.
                inputBar.visibility = View.GONE
                KeyboardUtils.hideKeyboard(activity)
                AssistantWebBridge.sendMessage(webView, selectedItemId, content)
                inputEditText.setText("")
                selectedItemId = 200
            }

            R.id.btnStop -> {
                // Restores the send button locally without waiting for the page to call
                // switchStopBtn.
                webView?.let { AssistantWebBridge.stop(it) }
                stopButton.visibility = View.GONE
                sendButton.visibility = View.VISIBLE
                Analytics.logEvent("KCV_003", "status", "2")
            }

            R.id.btnClose -> {
                // Resets the selection and hides the bar. Typed text is left in the field.
                selectedItemId = 200
                inputBar.visibility = View.GONE

            }
        }
    }

    /**
     * 注册h5监听
     */
    private fun registerAction(view: NestedHomeWebView?, action: String, webAction: WebAction) {
        // Registers each action under its plain name and a "wakeup_"-prefixed name, e.g.
        // "hiddenKeyboard" and "wakeup_hiddenKeyboard", so the page can call either.
        view?.registerHereditaryAction(action, webAction)
        view?.registerHereditaryAction("wakeup_$action", webAction)
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        // Forwards the base fragment's visibility callbacks to the page through
        // dispatchPageVisible.
        dispatchPageVisible(true)
    }

    override fun onFragmentInvisible() {
        super.onFragmentInvisible()
        dispatchPageVisible(false)
    }

    companion object
}
