package com.lantatec.yzune.wakeupschedule.aaa.launch.main_task

import android.content.Context
import com.syronix.rlog.logger.IRLogDelegate

/** The app's log reporting delegate, over the app context. */
class RLogDelegate(val context: Context) : IRLogDelegate
