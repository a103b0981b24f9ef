package com.homework.fastad.interstitial

import android.app.Activity
import com.homework.fastad.FastAdType
import com.homework.fastad.core.AdSpot
import com.homework.fastad.core.AdSpotListener
import interstitialadinfo.InterstitialAdInfo

/**
 * The interstitial spot: loadAd(adPosId) finds an ad through the position's waterfall, show(activity)
 * opens it over the page; the listener hears the exposure, the click and the close.
 */
class FastInterstitialSpot(activity: Activity, listener: AdSpotListener?) :
    AdSpot(activity, listener, FastAdType.INTERSTITIAL), InterstitialAdInfo
