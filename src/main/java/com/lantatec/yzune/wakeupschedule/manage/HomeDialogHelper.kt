/*
 * Runs the home screen's startup popups. It checks in parallel whether an update dialog should
 * appear and fetches the banner configuration, wraps each result as a DialogItem and hands it to
 * DialogQueue, update first and operation banner second. The configuration is then published to
 * BannerRepository. Once the activity is at least RESUMED, onAllDismissed is passed to
 * DialogQueue.runWhenAllDismissed. The shown item actions call complete() when their dialog is
 * dismissed or skipped, when the page is launched, or when the activity is already finishing.
 */
package com.lantatec.yzune.wakeupschedule.manage

import tracking.EventTracker as Analytics
import android.app.Dialog
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStateAtLeast
import bannerdialog.HomeBannerDialog
import callback.Callback
import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.activity.FullWebTransActivity
import com.lantatec.yzune.wakeupschedule.aaa.model.Bannerconf
import com.lantatec.yzune.wakeupschedule.chooser.utils.DialogUtils
import com.lantatec.yzune.wakeupschedule.utils.LaunchScreenManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object HomeDialogHelper {

    /**
     * btype value that sends a home popup banner to a full-screen web page instead of a dialog.
     */
    private const val POPUP_BANNER_TYPE = 8

    /**
     * Set to true by the update dialog's dismiss callback and never reset here.
     */
    var dialogDismissed: Boolean = false

    fun initData(
        activity: ComponentActivity,
        onAllDismissed: () -> Unit
    ) {
        // Clears DialogQueue when the activity is destroyed, so queued items holding this activity
        // are dropped, then the observer removes itself.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                DialogQueue.clear()
                activity.lifecycle.removeObserver(this)
            }
        })
        // Runs on lifecycleScope, so destroying the activity cancels the pending update check and
        // network request.
        activity.lifecycleScope.launch {
            // Both async blocks start before either is awaited, so the update check and the banner
            // fetch overlap. The enqueue order stays update then banner even if the banner arrives
            // first.
            val update = async {
                checkUpdate(activity)
            }
            val banner = async {
                fetchOperationBanner()
            }
            val updateItem = update.await()
            enqueueDialogItem(updateItem)
            val bannerconf = banner.await()
            val bannerItem = buildOperationDialogItem(activity, bannerconf)
            enqueueDialogItem(bannerItem)
            // Published whether or not a popup item was built, including null when the fetch
            // failed.
            BannerRepository.bannerConf().value = bannerconf
            // Suspends until the activity is at least RESUMED before registering the all-dismissed
            // callback.
            activity.lifecycle.withStateAtLeast(Lifecycle.State.RESUMED) {
                DialogQueue.runWhenAllDismissed(onAllDismissed)
            }
        }

    }


    /**
     * Null is ignored, so builders that return null can be passed straight in.
     */
    fun enqueueDialogItem(dialogItem: DialogItem?) {
        dialogItem ?: return
        DialogQueue.enqueue(dialogItem)
    }

    /**
     * Turns DialogUtils callbacks into one suspend result. It resumes with an item wrapping the
     * delivered dialog, or with null if DialogUtils completes without delivering one.
     */
    private suspend fun checkUpdate(activity: ComponentActivity): DialogItem? {
        return suspendCancellableCoroutine { continuation ->
            val showOnce = AtomicBoolean(false)
            DialogUtils.show(
                activity, false,
                object : DialogUtils.DismissCallback {
                    override fun onDismiss() {
                        dialogDismissed = true
                    }
                },
                object : Callback<Dialog> {
                    override fun callback(dialog: Dialog) {
                        // Only the first delivered dialog becomes an item. Later deliveries are
                        // ignored, and onComplete then skips its resume.
                        if (!showOnce.compareAndSet(false, true)) return
                        // The dialog is only stored here. It is shown when the queue runs this
                        // priority-10 item.
                        val updateItem = DialogItem(10, DialogTag.Title("升级弹窗")) { item ->
                            if (activity.isFinishing || activity.isDestroyed) {
                                item.complete()
                                return@DialogItem false
                            }
                            dialog.show()
                            // The queue cannot move past this item until the user closes the
                            // update dialog.
                            dialog.setOnDismissListener { _ ->
                                item.complete()
                            }
                            true
                        }
                        continuation.resume(updateItem)
                    }
                },
                object : DialogUtils.CompleteCallback {
                    override fun onComplete() {
                        if (showOnce.get()) return
                        continuation.resume(null)
                    }
                }
            )
        }
    }

    /**
     * Returns null when there is no popup banner, its content is blank, the activity is ending, or
     * LaunchScreenManager rejects it under the daily, total-click and span limits.
     */
    private suspend fun buildOperationDialogItem(
        activity: ComponentActivity,
        banner: Bannerconf?
    ): DialogItem? {
        val homeOperationBanner = banner?.homePopupBanner ?: return null
        if (homeOperationBanner.content.isNullOrBlank()) return null
        if (activity.isFinishing || activity.isDestroyed) return null
        // The 1000L literal makes the span a Long product, e.g. a freqSpan of 60 is passed as
        // 60000.
        val result = LaunchScreenManager.isViewedHomeOperation(
            homeOperationBanner.bid.toLong(),
            homeOperationBanner.dailyHighestFrequency,
            homeOperationBanner.totalClickCount,
            homeOperationBanner.freqSpan * 1000L
        )
        if (!result) return null
        // btype 8 builds a web item with priority 100. Any other type builds a dialog item with
        // priority 50.
        return if (homeOperationBanner.btype == POPUP_BANNER_TYPE) {
            createWebDialogItem(
                activity,
                homeOperationBanner,
                100,
                DialogTag.Info()
            )
        } else {
            createDialogItem(
                activity,
                homeOperationBanner,
                50,
                DialogTag.Info()
            )
        }
    }

    fun createDialogItem(
        activity: ComponentActivity,
        homeSourceBanner: Bannerconf.HomeSourceBanner,
        priority: Int,
        tag: DialogTag
    ): DialogItem {
        // any priority other than 50 is treated as 100
        val itemPriority = if (priority == 50) 50 else 100
        return DialogItem(itemPriority, tag) { item ->
            showBannerDialog(activity, homeSourceBanner, tag, item)
        }
    }

    fun createWebDialogItem(
        activity: ComponentActivity,
        homeSourceBanner: Bannerconf.HomeSourceBanner,
        priority: Int,
        tag: DialogTag
    ): DialogItem {
        // any priority other than 50 is treated as 100
        val itemPriority = if (priority == 50) 50 else 100
        return DialogItem(itemPriority, tag) { item ->
            showBannerWebPage(
                activity,
                homeSourceBanner,
                item
            )
        }
    }

    /**
     * Returns true as soon as the show is requested. The item is completed later, from the
     * callback.
     */
    private fun showBannerDialog(
        activity: ComponentActivity,
        homeSourceBanner: Bannerconf.HomeSourceBanner,
        tag: DialogTag,
        dialogItem: DialogItem
    ): Boolean {
        if (activity.isFinishing || activity.isDestroyed) {
            dialogItem.complete()
            return false
        }
        HomeBannerDialog(activity, homeSourceBanner, tag).show(object : Callback<HomeBannerDialog.ShowResult> {
            override fun callback(result: HomeBannerDialog.ShowResult) {
                // A skipped banner completes at once so the queue is not left waiting.
                if (result.skipped) {
                    dialogItem.complete()
                    return
                }
                val dialog = result.holder?.getDialog()
                // Logged only for banners that were actually shown, under the tag's analytics page
                // with the banner id.
                Analytics.logEvent(tag.analyticsPage(), "bannerId", homeSourceBanner.bid.toString())
                // If the result has no holder or dialog, no dismiss listener is attached here.
                dialog?.setOnDismissListener {
                    dialogItem.complete()
                }
            }
        })
        return true
    }

    /**
     * Opens the banner's pic in FullWebTransActivity, records the show time, and completes the
     * item right after launching, without waiting for that page to close.
     */
    private fun showBannerWebPage(
        activity: ComponentActivity,
        homeSourceBanner: Bannerconf.HomeSourceBanner,
        dialogItem: DialogItem
    ): Boolean {
        if (activity.isFinishing || activity.isDestroyed) {
            dialogItem.complete()
            return false
        }
        val intent = FullWebTransActivity.createIntent(
            activity,
            homeSourceBanner.pic
        )
        activity.startActivity(intent)
        // Called right after startActivity so the custom animations apply to this launch.
        activity.overridePendingTransition(R.anim.scale_in, R.anim.static_anim)
        LaunchScreenManager.putHomeOperationShowTime(homeSourceBanner.bid.toLong())
        dialogItem.complete()
        return true
    }


    /**
     * A failed request resumes with null, the same as an empty response, so callers treat errors
     * as "no configuration".
     */
    suspend fun fetchOperationBanner(): Bannerconf? {
        return suspendCancellableCoroutine { continuation ->
            val bannerConfRequest = Bannerconf.BannerConfRequest.create()
            Net.request(
                BaseApplication.getAppContext(),
                bannerConfRequest,
                object : Net.SuccessListener<Bannerconf>() {
                    override fun onResponse(response: Bannerconf?) {
                        continuation.resume(response)
                    }
                },
                object : Net.ErrorListener() {
                    override fun onErrorResponse(error: NetError?) {
                        continuation.resume(null)
                    }
                }
            )
        }
    }


}
