/*
 * Handles child-view clicks in the table list: the set-default button unsets the current table
 * index, marks the tapped entry current, stores its id and position globally and refreshes the
 * fragment.
 */
package com.lantatec.yzune.wakeupschedule.schedule_manage

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.OooO0o0.OooOOO
import com.lantatec.yzune.wakeupschedule.R

class ItemChildClickListener(val fragment: ScheduleManageFragment, val data: List<CourseTableIndex>) : OooOOO {
    override fun OooO00o(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        return when (view.id) {
            R.id.btn_set_default -> {
                fragment.lifeLaunch {
                    // A negative position skips all updates, yet true is still returned below.
                    if (position >= 0) {
                        // The unset call runs before the update, so the tapped row is written
                        // last.
                        CourseApplication.db.indexDao.unsetCourseTableIndex()
                        data[position].isCurrent = true
                        CourseApplication.db.indexDao.updateCourseTableIndex(data[position])
                        GlobalData.tableID = data[position].id
                        TableManager.tablePosition = position
                        fragment.refreshData()
                        fragment.handleChange()
                    }
                }
                true
            }
            else -> false
        }
    }
}
