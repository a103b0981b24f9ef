/*
 * Writes every message to logcat under one tag. d, i, w and e pick the level, and the longer names
 * (debug, info, warn, error) forward to them unchanged. The helpers for config fetches, events,
 * video progress and exposure reports all write at info, putting the ad id and the code position's
 * toString into one line.
 */
package com.homework.fastad.util

import android.util.Log
import com.homework.fastad.FastAdType
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos

/** Log of the ad framework (logcat tag "FastAd"), with the config and exposure events it records. */
object AdLogger {
    private const val TAG = "FastAd"

    @JvmStatic fun d(msg: String) { Log.d(TAG, msg) }
    @JvmStatic fun debug(msg: String) = d(msg)
    @JvmStatic fun i(msg: String) { Log.i(TAG, msg) }
    @JvmStatic fun info(msg: String) = i(msg)
    @JvmStatic fun w(msg: String) { Log.w(TAG, msg) }
    @JvmStatic fun warn(msg: String) = w(msg)
    @JvmStatic fun e(msg: String) { Log.e(TAG, msg) }
    @JvmStatic fun error(msg: String) = e(msg)
    /**
     * This is not a separate logcat tag: the given tag goes into the message, so log("csj", "ok")
     * writes "[csj] ok" at debug under FastAd.
     */
    @JvmStatic fun log(tag: String, msg: String) = d("[$tag] $msg")

    @JvmStatic
    fun logConfigFetch(version: String, cost: Long, status: Int, msg: String) {
        i("config fetch version=$version cost=${cost}ms status=$status $msg")
    }

    @JvmStatic
    fun logLocalConfigLoaded(version: String, cost: Long) {
        i("local config version=$version cost=${cost}ms")
    }

    @JvmStatic
    fun logEvent(code: Int, codePos: CodePos, adPos: AdPos, type: FastAdType, msg: String) {
        i("event $code $type ${adPos.adId} $codePos $msg")
    }

    @JvmStatic
    fun logVideoProgress(type: FastAdType, codePos: CodePos, adPos: AdPos, playability: String) {
        i("video progress $type ${adPos.adId} $codePos $playability")
    }

    @JvmStatic
    fun logReport(codePos: CodePos?, adPos: AdPos, type: Int) {
        i("expose report ${adPos.adId} $codePos type=$type")
    }
}

/**
 * Lets a string log itself, at info or at error.
 */
fun String.logInfo() = AdLogger.i(this)
fun String.logError() = AdLogger.e(this)
