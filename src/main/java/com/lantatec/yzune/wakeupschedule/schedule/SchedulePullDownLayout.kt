/*
 * Shows the pull-down panel of the schedule screen and fills its title, subtitle and two banner
 * images from the observed banner configuration. Taps on either image are sent through
 * BannerRouter and logged to analytics. Banner loading, taps and tracking take effect only when
 * the context is a ScheduleActivity, which also acts as the lifecycle owner for the observation.
 * The panel has two sections, operation content and import feedback, and showImportFeedback and
 * showOperationContent switch which one is visible.
 */
package com.lantatec.yzune.wakeupschedule.schedule

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import tracking.EventTracker as Analytics
import com.bumptech.glide.Glide
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.model.Bannerconf
import com.lantatec.yzune.wakeupschedule.behavior.PullDownBehavior
import com.lantatec.yzune.wakeupschedule.ext.lazyFindView
import com.lantatec.yzune.wakeupschedule.manage.BannerRepository
import com.lantatec.yzune.wakeupschedule.utils.BannerRouter
import databinding.ImportFeedbackBinding
import kotlin.LazyThreadSafetyMode

class SchedulePullDownLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), View.OnClickListener {

        private val title: TextView by lazyFindView(R.id.title)
        private val subTitle: TextView by lazyFindView(R.id.subtitle)
        private val guideImageView: ImageView by lazyFindView(R.id.guide_iv)
        private val guideButton: ImageView by lazyFindView(R.id.guide_button)

        private val operationContent: View by lazyFindView(R.id.operation_content)
        private val importFeedbackLayout: View by lazyFindView(R.id.import_feedback_layout)
        /**
         * The binding is created on first use with LazyThreadSafetyMode.NONE, which has no
         * locking, so it should be read only from the UI thread.
         */
        val importFeedbackBinding by lazy(LazyThreadSafetyMode.NONE) {
            ImportFeedbackBinding.bind(importFeedbackLayout)
        }

    init {
        initView()
    }

    private fun initView() {
        // The layout is inflated first because the click listeners set below use views that come
        // from this layout.
        View.inflate(context, R.layout.layout_schedule_pull_down, this)
        guideButton.setOnClickListener(this)
        guideImageView.setOnClickListener(this)
        // With any other context the panel only shows the inflated layout, with no banner data, no
        // tap routing and no display tracking.
        if (context is ScheduleActivity) {
            val owner = context as ScheduleActivity
            BannerRepository.bannerConf().observe(owner, Observer {
                // A null configuration leaves all views as they were.
                it?.apply {
                    // Title and subtitle are separated by '#'
                    homeDiversionBanner.showTitle.split("#").forEachIndexed { index, s ->
                        when (index) {
                            0 -> {
                                title.text = s
                            }
                            1 -> {
                                if (s.isNotEmpty()) {
                                    subTitle.visibility = View.VISIBLE
                                    subTitle.text = s
                                } else {
                                    subTitle.visibility = View.GONE
                                }
                            }
                            else -> {}
                        }
                    }
                    // A null or empty image address hides the image view, so no empty frame is
                    // left on screen.
                    if (homeDiversionBanner.pic.isNullOrEmpty()) {
                        guideImageView.visibility = View.GONE
                    } else {
                        guideImageView.visibility = View.VISIBLE
                        Glide.with(guideImageView).asDrawable().load(homeDiversionBanner.pic)
                            .into(guideImageView)
                    }

                    if (homeDiversionBanner2.pic.isNullOrEmpty()) {
                        guideButton.visibility = View.GONE
                    } else {
                        guideButton.visibility = View.VISIBLE
                        Glide.with(guideButton).asDrawable().load(homeDiversionBanner2.pic)
                            .into(guideButton)
                    }
                }
            })
            // The display callback is attached only when this view's layout params carry a
            // PullDownBehavior. On each display change it logs JEM_056, and it also logs JEM_058
            // with the second banner's id when that banner exists.
            val behavior = ((layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? PullDownBehavior)
            behavior?.onDisplayStateChanged = {
                Analytics.logEvent("JEM_056")
                BannerRepository.bannerConf().value?.homeDiversionBanner2?.let { banner ->
                    Analytics.logEventWithParam("JEM_058", "bannerid", "${banner.bid}")
                }
            }
        }
    }

    /**
     * The clicked view's id decides which banner is used. Other ids, or a configuration that has
     * not loaded yet, leave banner null, and the tap does nothing.
     */
    override fun onClick(v: View?) {
        if (context is ScheduleActivity) {
            var banner: Bannerconf.SchedulePullBanner? = null
            when(v?.id) {
                R.id.guide_iv -> {
                    banner = BannerRepository.bannerConf().value?.homeDiversionBanner
                }
                R.id.guide_button -> {
                    banner = BannerRepository.bannerConf().value?.homeDiversionBanner2
                }
            }
            banner?.let {
                BannerRouter.route(context as Activity, it.btype, it.content)
                Analytics.logEventWithParam("JEM_059", "bannerid", "${it.bid}")
            }
        }
    }

    /**
     * Each call replaces the three button listeners, so only the latest callbacks run. The count
     * is put into the feedback_text string.
     */
    fun showImportFeedback(count: Int, onCorrect: () -> Unit, onIncorrect: () -> Unit, onClose: () -> Unit) {
        operationContent.visibility = View.GONE
        importFeedbackBinding.root.visibility = View.VISIBLE
        importFeedbackBinding.feedbackTitle.text = context.getString(R.string.feedback_text, count)
        importFeedbackBinding.correctButton.setOnClickListener { onCorrect() }
        importFeedbackBinding.incorrectButton.setOnClickListener { onIncorrect() }
        importFeedbackBinding.closeButton.setOnClickListener { onClose() }
    }

    /**
     * This reverses showImportFeedback. importFeedbackLayout is the same view that the binding
     * uses as its root.
     */
    fun showOperationContent() {
        importFeedbackLayout.visibility = View.GONE
        operationContent.visibility = View.VISIBLE
    }

}
