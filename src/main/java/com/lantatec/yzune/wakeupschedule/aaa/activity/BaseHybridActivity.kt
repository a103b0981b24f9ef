package com.lantatec.yzune.wakeupschedule.aaa.activity

import com.syronix.page.activity.BaseCacheHybridActivity

/**
 * The app's base of its hybrid screens.
 */
abstract class BaseHybridActivity : BaseCacheHybridActivity()
