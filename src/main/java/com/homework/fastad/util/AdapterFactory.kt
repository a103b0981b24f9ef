/*
 * Picks an adapter class by network key first and by ad type second. Each adapter gets the
 * activity through a SoftReference, together with the spot cast to the listener type that its ad
 * type uses. The api and csj branches have no else, so they must name every FastAdType, and a type
 * added to the enum won't compile until both handle it. The ylh, baidu and ks branches fall back
 * to null for reward.
 */
package com.homework.fastad.util

import com.alrato.api.ApiFlowExpressAdapter
import com.alrato.ks.KsHalfFlowExpressAdapter
import com.alrato.ks.KsHalfInterstitialAdapter
import com.alrato.ks.KsHalfSplashAdapter
import com.alrato.baidu.BDHalfFlowExpressAdapter
import com.alrato.baidu.BDHalfInterstitialAdapter
import com.alrato.baidu.BDHalfSplashAdapter
import com.alrato.ylh.YlhHalfFlowExpressAdapter
import com.alrato.ylh.YlhHalfInterstitialAdapter
import com.alrato.ylh.YlhHalfSplashAdapter
import com.alrato.csj.CsjHalfFlowExpressAdapter
import com.alrato.csj.CsjHalfInterstitialAdapter
import com.alrato.csj.CsjHalfSplashAdapter
import com.alrato.csj.CsjRewardAdapter
import com.alrato.api.ApiSplashAdapter
import com.alrato.api.ApiRewardAdapter
import com.homework.fastad.reward.FastRewardSpot
import com.alrato.api.ApiInterstitialAdapter
import interstitialadinfo.InterstitialAdInfo
import com.homework.fastad.splash.SplashAdListener
import com.homework.fastad.FastAdType
import flowadinfo.AdInfo
import java.lang.ref.SoftReference
import com.homework.fastad.core.AdSpot
import com.homework.fastad.core.BaseSupplierAdapter
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos

/**
 * Makes the adapter of a code position from its network key (adnId) and the ad type. A network
 * or type without an adapter in the build gives null, and the waterfall counts that position as
 * failed.
 */
object AdapterFactory {
    @JvmStatic
    fun createAdapter(
        isBidding: Boolean,
        adPos: AdPos,
        codePos: CodePos,
        type: FastAdType,
        spot: AdSpot
    ): BaseSupplierAdapter? {
        // isBidding is only logged; it does not change which adapter is made.
        AdLogger.d("createAdapter ${codePos.adnId} $type bidding=$isBidding")
        // When the spot gives no activity, null is returned before the network key is looked at.
        val activity = spot.getActivity() ?: return null
        // The adapters hold the activity only softly, so the garbage collector may clear it and
        // they can later find it gone.
        val ref = SoftReference(activity)
        // Keys are matched exactly, case included, so "CSJ" falls to the final else and gives
        // null.
        return when (codePos.adnId) {
            "api" -> when (type) {
                // as? gives null instead of throwing when the spot does not implement the listener
                // type, so an adapter can be built with no listener.
                FastAdType.FLOW -> ApiFlowExpressAdapter(ref, spot as? AdInfo, adPos, codePos)
                FastAdType.SPLASH -> ApiSplashAdapter(ref, spot as? SplashAdListener, adPos, codePos)
                FastAdType.INTERSTITIAL -> ApiInterstitialAdapter(ref, spot as? InterstitialAdInfo, adPos, codePos)
                FastAdType.REWARD -> ApiRewardAdapter(ref, spot as? FastRewardSpot, adPos, codePos)
            }
            "ylh" -> when (type) {
                FastAdType.FLOW -> YlhHalfFlowExpressAdapter(ref, spot as? AdInfo, adPos, codePos)
                FastAdType.INTERSTITIAL -> YlhHalfInterstitialAdapter(ref, spot as? InterstitialAdInfo, adPos, codePos)
                FastAdType.SPLASH -> YlhHalfSplashAdapter(ref, spot as? SplashAdListener, adPos, codePos)
                else -> null
            }
            "baidu" -> when (type) {
                FastAdType.FLOW -> BDHalfFlowExpressAdapter(ref, spot as? AdInfo, adPos, codePos)
                FastAdType.INTERSTITIAL -> BDHalfInterstitialAdapter(ref, spot as? InterstitialAdInfo, adPos, codePos)
                FastAdType.SPLASH -> BDHalfSplashAdapter(ref, spot as? SplashAdListener, adPos, codePos)
                else -> null
            }
            "ks" -> when (type) {
                FastAdType.FLOW -> KsHalfFlowExpressAdapter(ref, spot as? AdInfo, adPos, codePos)
                FastAdType.INTERSTITIAL -> KsHalfInterstitialAdapter(ref, spot as? InterstitialAdInfo, adPos, codePos)
                FastAdType.SPLASH -> KsHalfSplashAdapter(ref, spot as? SplashAdListener, adPos, codePos)
                else -> null
            }
            "csj" -> when (type) {
                FastAdType.FLOW -> CsjHalfFlowExpressAdapter(ref, spot as? AdInfo, adPos, codePos)
                FastAdType.INTERSTITIAL -> CsjHalfInterstitialAdapter(ref, spot as? InterstitialAdInfo, adPos, codePos)
                FastAdType.SPLASH -> CsjHalfSplashAdapter(ref, spot as? SplashAdListener, adPos, codePos)
                // csj is the only SDK network here with a reward adapter.
                FastAdType.REWARD -> CsjRewardAdapter(ref, spot as? FastRewardSpot, adPos, codePos)
            }
            else -> null
        }
    }
}
