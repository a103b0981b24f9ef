package com.lantatec.yzune.wakeupschedule.viewmodel

import com.lantatec.yzune.wakeupschedule.aaa.v1.Mine

/** The mine page's banner load: the loaded banners, or null when none are there (yet). */
data class BannerUiStatus(val data: Mine? = null)

/** An event a page sends its view model. */
interface IUiIntent
