package com.lantatec.yzune.wakeupschedule.aaa.launch.main_task

import common.ContextUtils

import android.content.Context

import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.utils.PrefsUtils
import com.syronix.rlog.logger.IRLogInit
import com.syronix.rlog.logger.LogConfig
import com.syronix.rlog.logger.IRLogDelegate

class RLogInitImpl(private val appContext: Context) : IRLogInit {

  private var hasIntro = false

  /**
   * Intentionally empty; setup comes from getLogConfig and getDelegate.
   */
  override fun init(context: Context) {
  }

  override fun getLogConfig(): LogConfig {
    // A new LogConfig is built on every call, from the application context rather than
    // appContext.
    return LogConfig.Builder(BaseApplication.getContext(), ContextUtils.getAppInfo(BaseApplication.getContext())).build()
  }

  // Logging is only enabled once the intro has been shown; a true result is cached.
  override fun isLogEnabled(): Boolean {
    if (hasIntro) {
      return true
    }
    // While the flag is false the preference is read again on every call, so logging turns on once
    // "has_intro" becomes true.
    hasIntro = PrefsUtils.getPrefs(appContext).getBoolean("has_intro", false)
    return hasIntro
  }

  override fun getDelegate(): IRLogDelegate {
    return RLogDelegate(BaseApplication.getContext())
  }
}
