/*
 * Runs a repeating check, on the main thread, of whether the flow cache still holds entries.
 * scheduleCheck posts one delayed message at an interval read from the strategy config. Each time
 * the message fires, the checker either schedules itself again or, once the cache is empty,
 * reports and stops.
 */
package com.homework.fastad.cache.flow

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AdReportUtil

/**
 * 流量广告缓存时间校验
 * 按服务端下发的间隔定时校验缓存 缓存池中无缓存后 释放掉这个任务
 * */
class CacheTimeChecker private constructor() {

    companion object {
        val instance by lazy { CacheTimeChecker() }
        private const val MSG_CHECK_CACHE_TIME = 10294

        fun get(): CacheTimeChecker = instance
    }

    /**
     * This handler is bound to the main looper, so every check runs on the main thread, whichever
     * thread called scheduleCheck.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_CHECK_CACHE_TIME -> {
                    AdLogger.i("CacheTimeChecker定时校验缓存任务开启")
                    //判断有没有缓存数据 如果没有 不需要再执行了
                    if (CacheFlowManager.hasCache()) {
                        // The message has already left the queue at this point, so hasMessages is
                        // false and the next check is posted. The interval is read again from the
                        // config, so a new or invalid value takes effect on this cycle.
                        scheduleCheck()
                    } else {
                        //缓存过期 上报
                        AdReportUtil.report("4")
                        AdLogger.i("CacheTimeChecker定时校验缓存任务执行完毕后 缓存池中无缓存 不再执行下次定时任务")
                    }
                }
            }
        }
    }

    /** 发送队列 开启定时任务 */
    fun scheduleCheck() {
        val hasCacheCheckTask = handler.hasMessages(MSG_CHECK_CACHE_TIME)
        if (hasCacheCheckTask) {
            AdLogger.d("CacheTimeChecker  已存在定时检查任务，不再重复发起")
            return
        }
        val config = AlraToStrategyConfig.obtainInstance().getFlowExpressCacheConfig()
        // A missing config or a missing checkTime becomes 0, which stops the checks.
        val checkTime = config?.checkTime ?: 0
        if (checkTime <= 0) {
            AdLogger.w("CacheTimeChecker服务端下发的 定时校验缓存 间隔时间有误")
            return
        }
        // The interval is given in seconds; for example, checkTime 30 posts the message after
        // 30000 ms.
        handler.sendEmptyMessageDelayed(MSG_CHECK_CACHE_TIME, checkTime * 1000L)
        AdLogger.i("CacheTimeChecker开启定时校验缓存任务 ${checkTime} s后执行")
    }
}
