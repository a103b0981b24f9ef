/*
 * Builds its view in code: a vertical LinearLayout holding one SkinLayout. The table id comes from
 * the SHOW_TABLE_ID preference, or 1 if unset. It keys the layout and receives the saved skin. The
 * skin list is requested after the view is set, and a request error leaves the layout empty.
 */
package com.lantatec.yzune.wakeupschedule.schedule_settings

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import com.lantatec.yzune.wakeupschedule.aaa.v1.Skinlist
import com.lantatec.yzune.wakeupschedule.base_view.BaseActivity
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel
import com.lantatec.yzune.wakeupschedule.utils.ScheduleSpUtils
import com.lantatec.yzune.wakeupschedule.utils.SpUtils
import listener.ItemClick
import toast.ToastUtils

/**
 * The schedule's settings page (openNativePage "scheduleSetting"): the skins of the backend's list
 * in the [SkinLayout]; a pick becomes the shown table's skin, which the course grid draws with once
 * the page reports it (RESULT_OK). A locked skin is not given.
 */
class ScheduleSettingActivity : BaseActivity() {
    private lateinit var skinLayout: SkinLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tableId = SpUtils.getSp(this).getInt(ScheduleViewModel.SHOW_TABLE_ID, 1)
        skinLayout = SkinLayout(this)
        skinLayout.tableKey = tableId.toString()
        // Null items are ignored. isAvailable must be exactly 1; any other value only shows the
        // locked toast.
        skinLayout.itemClick = ItemClick { _, _, item ->
            if (item == null) return@ItemClick
            if (item.isAvailable != 1) {
                ToastUtils.showToast(this, "该皮肤尚未解锁")
                return@ItemClick
            }
            // Saves first, then updates the preview and sets RESULT_OK, so the result is only
            // reported after a skin is stored. A later pick overwrites the earlier one.
            ScheduleSpUtils.saveSkin(this, tableId, item.id, item.spec)
            skinLayout.previewSkinId = item.id
            setResult(RESULT_OK)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            fitsSystemWindows = true
            addView(skinLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
        Net.request(this, Skinlist.SkinlistRequest.create(), object : Net.SuccessListener<Skinlist>() {
            override fun onResponse(response: Skinlist?) {
                // Skipped if the response arrives while the activity is finishing.
                if (!isFinishing) skinLayout.fillData(response)
            }
        }, object : Net.ErrorListener() {
            override fun onErrorResponse(error: NetError?) {}
        })
    }
}
