/*
 * Coordinates one round of client-side SDK bidding against a server ad request, passing the
 * ad-request result to onReady only once SDK collection has ended and the ad request has returned.
 * Collection ends when every candidate has called back, the timer fires, or start finds no
 * adapter. All state sits behind one lock: decisions and the result to deliver are taken inside
 * it, while adapter destroy calls, most logging and onReady run after it is released. Either
 * drainCandidates or destroy marks the round destroyed, after which every callback is ignored.
 */
package com.homework.fastad.strategy

import android.os.Handler
import android.os.SystemClock
import com.homework.fastad.core.AdAdapter
import com.homework.fastad.model.AdQueueModel
import com.homework.fastad.model.CodePos
import com.homework.fastad.util.ErrorMessages
import com.homework.fastad.util.Logger
import debug.AppDebug
import java.text.SimpleDateFormat
import java.util.Date
import java.util.IdentityHashMap
import java.util.Locale

/**
 * 单轮 SDK Bidding 的生命周期协调器。
 *
 * 管理 SDK 候选的收集与超时任务，暂存 AdReq 接口返回结果，
 * 在 SDK 收集结束且 AdReq 已返回时通过同步点，并将结果交给 onReady。
 */
internal class ClientBiddingRound(
    private val handler: Handler,
    private val timeoutMillis: Long,
    private val logPrefix: String,
    private val onReady: (AdQueueModel, Long) -> Unit
) {
    /**
     * index is the position in the list given to start, counting entries whose adapter could not
     * be created, so indexes can have gaps.
     */
    data class Candidate(
        var codePos: CodePos,
        val adapter: AdAdapter,
        val index: Int
    )

    /**
     * Sorts timed-out candidates back into input order for logging and destroy.
     */
    private class CandidateIndexComparator : Comparator<Candidate> {
        override fun compare(lhs: Candidate, rhs: Candidate): Int = lhs.index.compareTo(rhs.index)
    }

    private data class AdReqResult(
        val adQueueModel: AdQueueModel,
        val startTime: Long
    )

    enum class SdkCollectionFinishReason(val logText: String) {
        NORMAL("正常结束"),
        TIMEOUT("超时结束"),
        NO_ADAPTER("无可用 Adapter，直接结束")
    }

    private val lock = Any()

    /**
     * Keys are compared by reference, so a callback must pass the very CodePos instance given to
     * start; an equal copy finds nothing and the callback is ignored.
     */
    private val candidates = IdentityHashMap<CodePos, Candidate>()

    /**
     * Loaded candidates whose price reached the floor; handed to the caller by drainCandidates or
     * destroyed by destroy.
     */
    private val selected = ArrayList<Candidate>()

    private var destroyed = false

    /**
     * Set once SDK collection has ended for any reason; later load and fail callbacks are ignored.
     */
    private var finished = false

    /**
     * Holds the ad-request result until collection finishes, because either side may finish first.
     */
    private var pendingAdReq: AdReqResult? = null

    /**
     * Guarantees onReady fires at most once per round.
     */
    private var resultDelivered = false

    private var finishReason: SdkCollectionFinishReason? = null

    private var timeoutScheduled = false

    /**
     * On the elapsedRealtime clock, used for deviation and remaining-time figures;
     * expectedTriggerTime is wall-clock and only logged.
     */
    private var timeoutAtRealtime = 0L

    private var expectedTriggerTime = 0L

    /**
     * Runs on the handler thread; it exits if the round already finished or was destroyed, which
     * covers a run that starts before cancelTimeout removes it.
     */
    private val timeoutTask = Runnable {
        val actualElapsedRealtime = SystemClock.elapsedRealtime()
        val actualRealtime = System.currentTimeMillis()
        val scheduledRealtime: Long
        val expectedRealtime: Long
        val uncompleted: List<Candidate>
        val result = synchronized(lock) {
            if (destroyed || finished) {
                return@Runnable
            }
            timeoutScheduled = false
            scheduledRealtime = timeoutAtRealtime
            expectedRealtime = expectedTriggerTime
            // Copied and sorted before clear, so the adapters can be destroyed after the lock is
            // released.
            uncompleted = candidates.values.sortedWith(CandidateIndexComparator())
            candidates.clear()
            finished = true
            finishReason = SdkCollectionFinishReason.TIMEOUT
            // finished is now true, so a stored ad-request result, if any, is released here.
            takePendingResult("SDK Bidding 超时任务", fromAdReq = false)
        }
        if (AppDebug.Settings.isDebugEnabled()) {
            Logger.warn(
                logPrefix +
                    "ACTION=4 SDK客户端Bidding超时计时器触发：" +
                    "实际触发时刻=${formatTime(actualRealtime)}，预计触发时刻=${formatTime(expectedRealtime)}，" +
                    "调度偏差=${actualElapsedRealtime - scheduledRealtime}ms"
            )
        }
        if (AppDebug.Settings.isDebugEnabled()) {
            Logger.info(logPrefix + "ACTION=4 收集超时，剔除 ${uncompleted.size} 个未完成候选")
        }
        uncompleted.forEach { candidate ->
            if (AppDebug.Settings.isDebugEnabled()) {
                Logger.warn(logPrefix + "ACTION=4[index=${candidate.index}] 加载超时，剔除：${candidate.codePos}")
            }
            candidate.adapter.destroy()
        }
        deliverResult(result)
    }

    /**
     * Adapters are created outside the lock. For a three-entry list whose second adapter is null,
     * candidates get indexes 0 and 2. If the round was already destroyed, the new adapters are
     * destroyed and nothing loads.
     */
    fun start(
        codePosList: List<CodePos>,
        createAdapter: (CodePos) -> AdAdapter?,
        startLoad: (AdAdapter, CodePos) -> Unit
    ) {
        val attached = codePosList.mapIndexedNotNull { index, codePos ->
            createAdapter(codePos)?.let { adapter ->
                Candidate(codePos = codePos, adapter = adapter, index = index)
            }
        }
        val result = synchronized(lock) {
            if (destroyed) {
                attached.forEach { it.adapter.destroy() }
                return
            }
            attached.forEach { candidates[it.codePos] = it }
            // With no adapters, collection ends at once as NO_ADAPTER, and an ad request that
            // already returned is delivered right away.
            finished = candidates.isEmpty()
            if (finished) {
                finishReason = SdkCollectionFinishReason.NO_ADAPTER
            }
            takePendingResult("SDK Bidding 无可用 Adapter", fromAdReq = false)
        }
        if (attached.isEmpty()) {
            if (AppDebug.Settings.isDebugEnabled()) {
                Logger.info(logPrefix + "ACTION=4 无可用 Adapter，结束 SDK 收集")
            }
            deliverResult(result)
            return
        }

        // startTimeout skips scheduling if the round has already finished or was destroyed.
        startTimeout(uncompleted = attached.size)
        // Rechecked per candidate because an earlier startLoad, the timer or destroy may already
        // have ended the round; a candidate not yet started then has its adapter destroyed instead
        // of loaded.
        attached.forEach { candidate ->
            synchronized(lock) {
                if (destroyed || finished) {
                    candidate.adapter.destroy()
                    return@forEach
                }
            }
            if (AppDebug.Settings.isDebugEnabled()) {
                Logger.info(logPrefix + "ACTION=4[index=${candidate.index}] 开始加载：${candidate.codePos}")
            }
            startLoad(candidate.adapter, candidate.codePos)
        }
    }

    /**
     * True only while the candidate still awaits its callback; false once it loaded, failed or
     * timed out, or the round was destroyed.
     */
    fun hasCandidate(codePos: CodePos): Boolean = synchronized(lock) {
        !destroyed && candidates.containsKey(codePos)
    }

    fun onCandidateFailed(message: ErrorMessages?, codePos: CodePos) {
        val candidate: Candidate
        val result = synchronized(lock) {
            if (destroyed || finished) {
                return
            }
            // Unknown or already-removed positions are ignored, so a repeated callback has no
            // effect.
            candidate = candidates.remove(codePos) ?: return
            // Removing the last outstanding candidate ends collection as NORMAL and can release a
            // stored ad-request result.
            completeIfEmpty()
            takePendingResult("SDK 线最后一个失败回调完成", fromAdReq = false)
        }
        if (AppDebug.Settings.isDebugEnabled()) {
            Logger.warn(logPrefix + "ACTION=4[index=${candidate.index}] 加载失败，剔除：${candidate.codePos}，$message")
        }
        candidate.adapter.destroy()
        deliverResult(result)
    }

    fun onCandidateLoaded(codePos: CodePos, onPriceResolved: () -> Unit) {
        val rejected: Candidate?
        val result = synchronized(lock) {
            if (destroyed || finished) {
                return
            }
            val candidate = candidates.remove(codePos) ?: return
            // Price equal to the floor is accepted: price 5 with floor 5 is kept, price 4 is
            // rejected.
            rejected = if (candidate.codePos.price >= candidate.codePos.bidFloor) {
                selected.add(candidate)
                if (AppDebug.Settings.isDebugEnabled()) {
                    Logger.info(logPrefix + "ACTION=4[index=${candidate.index}] 加载成功：${candidate.codePos}，实时价格=${candidate.codePos.price}")
                }
                null
            } else {
                if (AppDebug.Settings.isDebugEnabled()) {
                    Logger.warn(logPrefix + "ACTION=4[index=${candidate.index}] 实时价格无效，剔除：${candidate.codePos}")
                }
                candidate
            }
            completeIfEmpty()
            takePendingResult("SDK 线最后一个成功回调完成", fromAdReq = false)
        }
        // Called only when this callback was accepted, and before the rejected adapter is
        // destroyed and before onReady.
        onPriceResolved()
        rejected?.adapter?.destroy()
        deliverResult(result)
    }

    /**
     * The result is always stored. If collection already finished it is delivered now; otherwise
     * start-time order is logged and delivery waits for the last callback or the timer. A call
     * after delivery replaces the stored value without calling onReady again.
     */
    fun onAdReqReturned(adQueueModel: AdQueueModel, startTime: Long) {
        val result: AdReqResult?
        val sdkFinished: Boolean
        val pendingSdkCandidateCount: Int
        synchronized(lock) {
            if (destroyed) {
                return
            }
            pendingAdReq = AdReqResult(adQueueModel, startTime)
            sdkFinished = finished
            pendingSdkCandidateCount = candidates.size
            result = takePendingResult("AdReq 接口返回", fromAdReq = true)
        }
        if (!sdkFinished && AppDebug.Settings.isDebugEnabled()) {
            Logger.info(
                logPrefix +
                    "客户端 Bidding 时间顺序：AdReq 接口先返回，SDK Bidding 尚未结束；" +
                    "仅暂存 AdReq 结果，等待 SDK Bidding 正常结束或超时，剩余候选=$pendingSdkCandidateCount"
            )
        }
        deliverResult(result)
    }

    /**
     * Gives the accepted candidates to the caller, who then owns their adapters; these are not
     * destroyed here. The stored ad-request result is dropped, so onReady cannot fire afterwards.
     * Returns an empty list if the round was already destroyed.
     */
    fun drainCandidates(): List<Candidate> = synchronized(lock) {
        if (destroyed) {
            return emptyList()
        }
        destroyed = true
        val activeCandidates = selected.toList()
        selected.clear()
        candidates.clear()
        pendingAdReq = null
        cancelTimeout("同步点释放成功候选")
        activeCandidates
    }

    fun destroy() {
        val toDestroy = synchronized(lock) {
            if (destroyed) {
                return
            }
            destroyed = true
            val active = candidates.values.toList() + selected
            candidates.clear()
            selected.clear()
            pendingAdReq = null
            cancelTimeout("Coordinator 销毁")
            active
        }
        // distinctBy ensures an adapter instance shared by several candidates is destroyed only
        // once.
        toDestroy.distinctBy { it.adapter }.forEach { it.adapter.destroy() }
    }

    /**
     * Must be called with the lock held.
     */
    private fun completeIfEmpty() {
        if (candidates.isNotEmpty()) {
            return
        }
        finished = true
        finishReason = SdkCollectionFinishReason.NORMAL
        cancelTimeout("SDK 候选已全部回调")
        if (AppDebug.Settings.isDebugEnabled()) {
            Logger.info(logPrefix + "ACTION=4 SDK 收集完成，成功 ${selected.size} 个")
        }
    }

    /**
     * The single gate for onReady: returns a result only when not destroyed, not yet delivered,
     * collection finished and the ad request stored. fromAdReq only changes the log text. Callers
     * pass the result to deliverResult after leaving the lock.
     */
    private fun takePendingResult(trigger: String, fromAdReq: Boolean): AdReqResult? {
        if (destroyed || resultDelivered || !finished) {
            return null
        }
        val result = pendingAdReq ?: return null
        resultDelivered = true
        val finishReasonText = finishReason?.logText ?: "结束原因未知"
        val orderDetail = if (fromAdReq) {
            "SDK Bidding 先完成（$finishReasonText），AdReq 接口后返回"
        } else {
            "AdReq 接口先返回并暂存，SDK Bidding 后完成（$finishReasonText）"
        }
        if (AppDebug.Settings.isDebugEnabled()) {
            Logger.info(
                logPrefix +
                    "客户端 Bidding 同步点：$orderDetail；触发方=$trigger，同步点通过并继续后续流程"
            )
        }
        return result
    }

    /**
     * A null result means this call did not pass the sync point.
     */
    private fun deliverResult(result: AdReqResult?) {
        result ?: return
        onReady(result.adQueueModel, result.startTime)
    }

    private fun formatTime(epochMillis: Long): String =
        SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(Date(epochMillis))

    /**
     * 启动 SDK Bidding 超时计时器。
     *
     * elapsedRealtime 用于计算触发时的调度偏差与剩余时间，currentTimeMillis 仅用于日志中展示时刻。
     */
    private fun startTimeout(uncompleted: Int) {
        val scheduleElapsedRealtime = SystemClock.elapsedRealtime()
        val scheduleActualRealtime = System.currentTimeMillis()
        synchronized(lock) {
            if (destroyed || finished) {
                return
            }
            timeoutScheduled = true
            // For example, scheduled at elapsedRealtime 10000 with a 1500 ms timeout, this is
            // 11500; a run at 11520 logs a deviation of 20 ms.
            timeoutAtRealtime = scheduleElapsedRealtime + timeoutMillis
            expectedTriggerTime = scheduleActualRealtime + timeoutMillis
            if (AppDebug.Settings.isDebugEnabled()) {
                Logger.info(
                    logPrefix +
                        "ACTION=4 SDK客户端Bidding开启超时计时器：开启时刻=${formatTime(scheduleActualRealtime)}，" +
                        "超时时长=${timeoutMillis}ms，预计触发时刻=${formatTime(expectedTriggerTime)}，" +
                        "未完成候选=$uncompleted"
                )
            }
            // Posted under the lock, so timeoutScheduled and the posted task stay in step with
            // cancelTimeout.
            handler.postDelayed(timeoutTask, timeoutMillis)
        }
    }

    /**
     * Called with the lock held. removeCallbacks cannot stop a run already in progress; the task's
     * own finished and destroyed check handles that case.
     */
    private fun cancelTimeout(reason: String) {
        if (!timeoutScheduled) {
            return
        }
        timeoutScheduled = false
        handler.removeCallbacks(timeoutTask)
        // With a deadline of 11500 and a current time of 11000 this gives 500 ms; a passed
        // deadline is clamped to 0.
        val remainingTimeoutMs = (timeoutAtRealtime - SystemClock.elapsedRealtime()).coerceAtLeast(0)
        val removeAtActualRealtime = System.currentTimeMillis()
        if (AppDebug.Settings.isDebugEnabled()) {
            Logger.info(
                logPrefix +
                    "ACTION=4 SDK客户端Bidding移除超时计时器：移除时刻=${formatTime(removeAtActualRealtime)}，" +
                    "原预计触发时刻=${formatTime(expectedTriggerTime)}，距离预计触发还剩=${remainingTimeoutMs}ms，原因=$reason"
            )
        }
    }
}
