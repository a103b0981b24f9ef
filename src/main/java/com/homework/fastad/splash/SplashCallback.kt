package com.homework.fastad.splash

import com.homework.fastad.core.AdSpotListener

/** The host's listener of a splash spot; onAdClose means the splash is over. */
interface SplashCallback : AdSpotListener {
    /** The member (ad-free) entrance on the splash was clicked. */
    fun onVipClick() {}
}
