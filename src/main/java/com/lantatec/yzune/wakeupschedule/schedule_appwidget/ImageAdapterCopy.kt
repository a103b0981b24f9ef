/*
 * Exposes a single supplied view as a one-item adapter, returning it for any position and a
 * constant item value.
 */
package com.lantatec.yzune.wakeupschedule.schedule_appwidget

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

class ImageAdapterCopy(val image: View) : BaseAdapter() {

    override fun getCount(): Int {
        return 1
    }

    override fun getItem(position: Int): Any {
        return 1
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Ignores recycling arguments and always hands back the same stored view.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return image
    }
}
