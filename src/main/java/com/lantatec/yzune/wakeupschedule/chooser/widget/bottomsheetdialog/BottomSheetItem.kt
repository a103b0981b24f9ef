package com.lantatec.yzune.wakeupschedule.chooser.widget.bottomsheetdialog

/** One choice of a bottom sheet: its type code and its label. */
data class BottomSheetItem(val type: Int, val title: String)
