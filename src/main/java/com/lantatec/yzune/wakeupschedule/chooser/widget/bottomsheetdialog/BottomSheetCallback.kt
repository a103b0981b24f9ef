package com.lantatec.yzune.wakeupschedule.chooser.widget.bottomsheetdialog

import android.view.View

/** Gets the choice made in a bottom sheet, or its cancel button. */
interface BottomSheetCallback {
    /**
     * [pos] is the item's index in the builder's item list.
     */
    fun onItemClick(view: View, pos: Int)

    /**
     * Called when the cancel row is tapped.
     */
    fun dismiss()
}
