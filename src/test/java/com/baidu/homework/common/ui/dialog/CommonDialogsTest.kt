/*
 * Exercises the dialog helpers on a launched activity under Robolectric: the alert of DialogUtil,
 * the CommonDialog builder, the waiting dialog and ProgressDialog. Each test reads the shown texts
 * back by view id, then presses a button or the back key and checks what the helper reports and
 * whether the dialog is still showing.
 */
package com.baidu.homework.common.ui.dialog

import android.widget.TextView
import com.baidu.homework.common.ui.dialog.core.WaitingDialog
import com.dx.common.ui.dialog.CommonDialog
import com.lantatec.yzune.wakeupschedule.AppStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import com.dradenor.lib.R as LibR
import com.dx.common.ui.R as UiR

@RunWith(RobolectricTestRunner::class)
class CommonDialogsTest {

    @Test
    fun alertShowsTitleMessageAndReportsTheTappedButton() {
        val activity = AppStart.launchLauncher()
        val clicks = mutableListOf<String>()
        val util = DialogUtil()

        val dialog = util.showDialog(activity, "删除", "取消", "确定", object : DialogUtil.ButtonClickListener {
            override fun OnLeftButtonClick() { clicks += "left" }
            override fun OnRightButtonClick() { clicks += "right" }
        }, "确定删除这张图片吗？")

        assertTrue(dialog.isShowing)
        assertEquals("删除", dialog.findViewById<TextView>(LibR.id.iknow_alert_dialog_title_text).text.toString())
        assertEquals("确定删除这张图片吗？", dialog.findViewById<TextView>(LibR.id.iknow_alert_dialog_content_message).text.toString())
        assertEquals("取消", dialog.findViewById<TextView>(LibR.id.iknow_alert_dialog_button2).text.toString())
        // button1 holds the right-hand "确定" text while button2 holds "取消"; pressing button1 must
        // reach OnRightButtonClick and nothing else.
        dialog.findViewById<TextView>(LibR.id.iknow_alert_dialog_button1).performClick()
        // Runs the main-thread work the click posted, such as the dismissal, before the asserts
        // read the showing state.
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("right"), clicks)
        assertFalse(dialog.isShowing)
        assertFalse(util.isShowing)
    }

    @Test
    fun noAlertIsShownOnAFinishingActivity() {
        val activity = AppStart.launchLauncher()
        // The activity finishes before the call: showDialog still returns a dialog, even with a
        // null listener, but it must not be showing.
        activity.finish()

        val dialog = DialogUtil().showDialog(activity, "删除", "取消", "确定", null, "确定删除这张图片吗？")

        assertFalse(dialog.isShowing)
    }

    @Test
    fun commonDialogRunsTheTappedButtonAfterClosing() {
        val activity = AppStart.launchLauncher()
        var saved = false
        val dialog = CommonDialog(activity)
            .setTitleText("提示")
            .setContent("修改未保存，是否保存？")
            .addButton("不保存") {}
            .addButton("保存") { saved = true }
        dialog.show()
        // Runs pending main-thread work so the dialog is fully shown before it is looked up as the
        // latest dialog.
        ShadowLooper.idleMainLooper()

        assertTrue(ShadowDialog.getLatestDialog() === dialog && dialog.isShowing)
        assertEquals("修改未保存，是否保存？", dialog.findViewById<TextView>(UiR.id.content).text.toString())
        // The second added button, "保存", sits on rightButton: pressing it must run that button's
        // action and also close the dialog.
        dialog.findViewById<TextView>(UiR.id.rightButton).performClick()

        assertTrue(saved)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun waitingDialogShowsItsMessageAndHoldsTheBackKey() {
        val activity = AppStart.launchLauncher()
        val util = DialogUtil()

        util.show(activity, "图片处理中", false)
        val waiting = ShadowDialog.getLatestDialog() as WaitingDialog
        assertEquals("图片处理中", waiting.findViewById<TextView>(LibR.id.iknow_alert_dialog_waiting_message).text.toString())
        // Back is pressed on the waiting dialog itself; the helper still reporting it as showing
        // is what proves the back key is held.
        waiting.onBackPressed()
        assertTrue(util.isWaitingDialogShowing)

        util.dismiss()
        assertFalse(waiting.isShowing)
    }

    @Test
    fun progressDialogCountsAndShowsPercent() {
        val activity = AppStart.launchLauncher()
        val dialog = ProgressDialog(activity)
        dialog.setProgressStyle(1)
        dialog.setMax(8)
        dialog.show()
        dialog.setProgress(3)
        ShadowLooper.idleMainLooper()

        assertEquals("3/8", dialog.findViewById<TextView>(LibR.id.iknow_alert_dialog_progress_number).text.toString())
        // 3 of 8 is 37.5 percent and shows as 38%, so the percent is rounded, not cut down to 37.
        assertEquals("38%", dialog.findViewById<TextView>(LibR.id.iknow_alert_dialog_progress_percent).text.toString())
    }
}
