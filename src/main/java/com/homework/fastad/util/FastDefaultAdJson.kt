package com.homework.fastad.util

/** Developer switches of the ad templates' sample data; all off unless a developer turns one on. */
object FastDefaultAdJson {
    /** Show a sample coupon on the live templates. */
    @JvmStatic
    var openJumpAd: Boolean = false
}
