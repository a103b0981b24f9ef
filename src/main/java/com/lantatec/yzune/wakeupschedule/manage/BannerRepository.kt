package com.lantatec.yzune.wakeupschedule.manage

import androidx.lifecycle.MutableLiveData
import com.lantatec.yzune.wakeupschedule.aaa.model.Bannerconf

/** The banner config (/wakeup/app/bannerconf) last loaded at the start, for the views that show its banners. */
object BannerRepository {
    /**
     * Null until the config is set. New observers get the last value.
     */
    private val bannerConf = MutableLiveData<Bannerconf?>()

    /**
     * The same mutable instance is returned each time, so callers can set it.
     */
    fun bannerConf(): MutableLiveData<Bannerconf?> = bannerConf
}
