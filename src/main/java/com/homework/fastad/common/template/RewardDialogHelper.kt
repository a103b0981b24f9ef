package com.homework.fastad.common.template

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.homework.fastad.R

/**
 * The reward pages' dialogs, over the page that the anchor view belongs to. The dialog shown last
 * stays on the anchor (its tag fast_ad_reward_dialog), where the page finds it.
 */
object RewardDialogHelper {
    fun currentDialog(anchor: View?): Dialog? = anchor?.getTag(R.id.fast_ad_reward_dialog) as? Dialog

    /** Asks whether to go on; returns the "go on" button (the caller binds it), cancel runs onCancel. */
    fun showConfirmDialog(
        anchor: View,
        text: CharSequence,
        offsetY: Int,
        sure: String,
        cancel: String,
        tips: String?,
        onCancel: () -> Unit
    ): View {
        val view = show(anchor, text, sure, cancel)
        view.findViewById<TextView>(R.id.id_reward_dialog_cancel).setOnClickListener { onCancel() }
        return view.findViewById(R.id.id_reward_dialog_sure)
    }

    /** Tells the reward was given; returns the close button. */
    fun showRewardedDialog(anchor: View, adFreeInfo: Pair<String, *>?, style: Int): View {
        // There is no cancel button, and a null adFreeInfo reads as a plain reward.
        val view = show(anchor, "已获得${adFreeInfo?.first ?: "奖励"}", anchor.context.getString(R.string.fastad_close_ad), null)
        return view.findViewById(R.id.id_reward_dialog_sure)
    }

    private fun show(anchor: View, text: CharSequence, sure: String, cancel: String?): View {
        // One dialog per anchor: the previous one is dismissed before the new one takes its place
        // in the tag.
        currentDialog(anchor)?.dismiss()
        // Inflated without a parent; the dialog's content view becomes its parent.
        val view = LayoutInflater.from(anchor.context).inflate(R.layout.reward_dialog_layout, null, false)
        view.findViewById<TextView>(R.id.id_reward_dialog_text).text = text
        view.findViewById<TextView>(R.id.id_reward_dialog_sure).text = sure
        view.findViewById<TextView>(R.id.id_reward_dialog_cancel).apply {
            this.text = cancel
            visibility = if (cancel == null) View.GONE else View.VISIBLE
        }
        val dialog = Dialog(anchor.context)
        dialog.setContentView(view)
        // Back and a touch outside do not close it, so dismissing is left to the buttons'
        // handlers.
        dialog.setCancelable(false)
        dialog.show()
        // Set after show. currentDialog keeps returning this dialog until the next show replaces
        // it, because dismissing does not clear the tag.
        anchor.setTag(R.id.fast_ad_reward_dialog, dialog)
        return view
    }
}
