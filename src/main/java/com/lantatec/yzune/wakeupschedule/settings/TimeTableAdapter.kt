/*
 * Fills each time-table list row with the bean's name, and shows the edit button on every row
 * except the entry whose id is 1, so that entry can't be edited from here.
 */
package com.lantatec.yzune.wakeupschedule.settings

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.bean.TimeTableBean

class TimeTableAdapter protected constructor() : BaseQuickAdapter<TimeTableBean, BaseViewHolder>(0, null) {

  override fun convert(helper: BaseViewHolder, item: TimeTableBean) {
    helper.setVisible(R.id.btnEdit, item.id != 1)
    helper.setText(R.id.node_title, item.name)
  }
}
