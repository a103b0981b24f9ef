package bannerdialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import callback.Callback
import com.bumptech.glide.Glide
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.model.Bannerconf
import com.lantatec.yzune.wakeupschedule.manage.DialogTag
import com.lantatec.yzune.wakeupschedule.utils.BannerRouter
import com.lantatec.yzune.wakeupschedule.utils.LaunchScreenManager

/**
 * The home screen's operation popup: the banner's picture, which opens what the banner points at,
 * and a close button. Its show and click are counted for the popup's frequency rules
 * ([LaunchScreenManager]).
 */
class HomeBannerDialog(
    private val activity: Activity,
    private val banner: Bannerconf.HomeSourceBanner,
    private val tag: DialogTag
) {
    class Holder(private val dialog: Dialog) {
        fun getDialog(): Dialog = dialog
    }

    /** [skipped]: nothing was shown (no picture, or the screen is closing). */
    class ShowResult(val skipped: Boolean, val holder: Holder?)

    /**
     * The callback is always answered exactly once, skipped or not, so a caller waiting on it is
     * never left hanging.
     */
    fun show(callback: Callback<ShowResult>) {
        /**
         * A finishing or destroyed activity cannot host a new window, and showing one there would
         * throw, so the popup is skipped.
         */
        if (banner.pic.isNullOrBlank() || activity.isFinishing || activity.isDestroyed) {
            callback.callback(ShowResult(true, null))
            return
        }
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_home_banner)
        val image = dialog.findViewById<ImageView>(R.id.iv_banner)
        Glide.with(activity).load(banner.pic).into(image)
        image.setOnClickListener {
            LaunchScreenManager.putHomeOperationClickTime(banner.bid.toLong())
            BannerRouter.route(activity, banner.btype, banner.content)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.show()
        /**
         * The show time is recorded only after dialog.show(), so a skipped banner never counts
         * toward the frequency rules.
         */
        LaunchScreenManager.putHomeOperationShowTime(banner.bid.toLong())
        callback.callback(ShowResult(false, Holder(dialog)))
    }
}
