/*
 * Polls a backend recent-change query for one conversion id until that task's state is no longer
 * in progress, then returns the final state. syncStart sets startTime to the current epoch seconds
 * if it is zero, then repeatedly calls merge and waits for the delay that merge returns. merge
 * records tracking events and returns the task's state together with the server's sleep time. If
 * the call fails or the id is not in the list, merge returns in-progress with the configured
 * interval instead. Instances are created only through Builder.
 */
package com.dradenor.doc_common.task

import logging.Logger

import time.TimeProvider

import com.dradenor.doc_common.DocNet
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertRecentChange
import com.dradenor.doc_common.data.ConvertState

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

import tracking.EventTracker

/**
 * 转换定时器
 * 按间隔轮询后台转换状态，直到转换不再进行中
 */
class ConvertTimer private constructor(builder: Builder) {
    /**
     * Used as the delay only when merge falls back; a matching server response supplies its own
     * sleepTime instead.
     */
    private val intervalMillis: Long //轮询间隔，默认60s
    /**
     * Sent as the first buildInput argument on every poll; it is set once and never advanced
     * between polls.
     */
    private var startTime: Long //开始时间（秒），为 0 时启动时取当前时间
    private var job: Job? = null
    private val convertId: String
    /**
     * Set false only when a finished state is returned; the loop checks it after each delay.
     */
    private val running: AtomicBoolean

    private val logger = Logger.getLogger(TAG)


    /**
     * Truncates to whole seconds, e.g. 12_345 ms gives 12.
     */
    private fun currentSeconds() = TimeProvider.currentTimeMillis() / 1000

    /**
     * Returns the observed state and the number of milliseconds to wait before the next poll.
     */
    private suspend fun merge(): Pair<ConvertState, Long> {
        logger.dFmt("ConvertTimer merge")

        // 后台获取状态
        DxappDocconvertRecentChange.Input.buildInput(
            startTime,
            1,
            convertId
        ).also { input ->
            DocNet.recentChange(input).onSuccess {
                // A null list makes needUpdate null, so the call falls through to the in-progress
                // default.
                val list = it.list
                // 只响应我们要的状态更新
                val needUpdate = list?.find { task ->
                    task.id == convertId
                }
                logger.dFmt("targetId:$convertId ${list?.size} need merge list: ${list?.map { it.id }}")
                // 需要状态更新
                if (needUpdate != null) {
                    // Any state that does not map to CONVERT_IN_PROGRESS counts as finished and
                    // triggers the completion event.
                    val checkComplete = ConvertState.fromState(needUpdate.state)
                    if (checkComplete != ConvertState.CONVERT_IN_PROGRESS) {
                        // 埋点传参 拉取结果、上传字节、下载字节、id
                        EventTracker.instance.track(
                            "ConvertTaskComplete",
                            "convertState",
                            needUpdate.state.toString(),
                            "uploadSize",
                            needUpdate.uploadSize,
                            "downloadSize",
                            needUpdate.downloadSize,
                            "taskId",
                            needUpdate.id,
                            "uploadDocType",
                            needUpdate.downloadDocType
                        )
                    }
                    logger.dFmt("ConvertTimer need update $needUpdate")
                    // runCatching keeps a tracker exception from ending the poll.
                    kotlin.runCatching {
                        EventTracker.instance.track("recentchange", "apiResult", "1")
                    }
                    // A non-local return out of merge; the server's sleepTime is used even while
                    // the state is still in progress.
                    return Pair(checkComplete, it.sleepTime)
                }
            }.onFailure {
                kotlin.runCatching {
                    EventTracker.instance.track("recentchange", "apiResult", "0")
                }
            }
        }

        // Reached on request failure, on a null list, or when the id is missing, so polling
        // continues at the configured interval.
        return Pair(ConvertState.CONVERT_IN_PROGRESS, intervalMillis)
    }

    fun cancel() {
        // Does nothing when job is null or no longer active.
        job?.takeIf { it.isActive }?.cancel()?.also {
            logger.dFmt("ConvertTimer cancel")
        }
    }

    /**
     * @param state 未进行轮询时直接返回的状态
     */
    suspend fun syncStart(state: ConvertState = ConvertState.CONVERT_IN_PROGRESS): ConvertState {
        logger.dFmt("ConvertTimer start")
        // 取消任务
        cancel()
        // 转换结果编号为空，不需要转换
        if (convertId.isEmpty()) {
            // An empty id means there is nothing to poll, so the caller's state is returned
            // unchanged.
            return state
        }
        // 不设置就是当前时间
        if (startTime == 0L) {
            startTime = currentSeconds()
        }
        running.set(true)
        if (!running.get()) {
            return state
        }
        while (true) {
            // Each iteration makes exactly one request.
            val merge = merge()
            if (merge.first != ConvertState.CONVERT_IN_PROGRESS) {
                running.set(false)
                return merge.first
            }
            // The delay is in milliseconds, e.g. the default of 60_000 gives one minute between
            // requests.
            delay(merge.second)
            if (!running.get()) {
                // Only in-progress results reach this point, so this returns CONVERT_IN_PROGRESS.
                return merge.first
            }
        }
    }

    internal suspend fun startAndNotify(completed: (ConvertState) -> Unit) {
        // Suspends until polling ends, then passes the final state to the callback.
        completed(syncStart())
    }

    /**
     * 构造器
     */
    class Builder {

        var intervalMillis: Long = 60_000 //轮询间隔，默认60s
        var startTime: Long = 0 //开始时间（秒），为 0 时启动时取当前时间
        var convertId: String = ""

        fun intervalMillis(intervalMillis: Long): Builder {
            this.intervalMillis = intervalMillis
            return this
        }

        fun convertId(convertId: String): Builder {
            this.convertId = convertId
            return this
        }

        /**
         * Builder.startTime has no chained setter, so assign the property directly before build.
         */
        fun build(): ConvertTimer {
            return ConvertTimer(this)
        }
    }

    companion object {
        const val TAG = "ConvertTimer"
    }

    init {
        intervalMillis = builder.intervalMillis
        startTime = builder.startTime
        convertId = builder.convertId
        running = AtomicBoolean(true)

    }
}
