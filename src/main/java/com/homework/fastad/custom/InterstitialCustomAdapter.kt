package com.homework.fastad.custom

import android.app.Activity
import com.homework.fastad.core.BaseSupplierAdapter
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.model.local.ClickExtraInfo
import interstitialadinfo.InterstitialAdInfo
import java.lang.ref.SoftReference

/**
 * Base of the interstitial adapters: loadAd/showAd/destroyAd are the network's steps; the report
 * methods hand its results to the base adapter.
 */
abstract class InterstitialCustomAdapter(
    activityRef: SoftReference<Activity>?,
    @JvmField protected val adInfo: InterstitialAdInfo?,
    adPos: AdPos,
    codePos: CodePos
) : BaseSupplierAdapter(activityRef?.let { SoftReference<Activity?>(it.get()) }, null, adPos, codePos) {

    /** Without a page the network gets the application to load with. */
    val useAppContext: Boolean
        get() = activity == null

    val renderMessage: String
        get() = "render ${codePos.adnId}:${codePos.codePosId}"

    // Each network's steps: onLoad runs loadAd, afterShow runs showAd, onDestroy runs destroyAd.
    abstract fun loadAd()
    abstract fun showAd()
    abstract fun destroyAd()

    override fun onLoad() = loadAd()
    override fun afterShow() = showAd()
    override fun onDestroy() = destroyAd()

    fun onAdLoaded() = scheduleLoad()
    // The network's numeric code becomes the base adapter's string code.
    fun reportError(code: Int, msg: String?) = reportErrorCode(code.toString(), msg)
    fun reportShow() = exposeAd()
    fun reportClick(clickExtraInfo: ClickExtraInfo) = handleClick(clickExtraInfo)
    // The network's close is handed to the base adapter.
    fun reportClose() = closeAd()
}
