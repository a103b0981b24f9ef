/*
 * Records in a private SharedPreferences file how often each home operation item, keyed by bid,
 * has been shown and clicked, and decides whether it may be shown again. Every check and update
 * loads the whole record list from one JSON string into a fresh priority queue ordered by
 * HomeOperationBeanComparator, works on that copy, and the put methods write it back. All of these
 * read-modify-write paths hold the same Mutex so they cannot interleave. The check methods suspend
 * on Dispatchers.IO and return an answer, while the put methods launch and return at once, so a
 * check made right after a put may not see it yet.
 */
package com.lantatec.yzune.wakeupschedule.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.reflect.TypeToken
import com.lantatec.yzune.wakeupschedule.BaseApplication
import java.util.concurrent.PriorityBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.dradenor.gson.GsonUtils

object LaunchScreenManager {

    /**
     * Created on first use; the SupervisorJob keeps one failed launch from cancelling the other
     * pending writes.
     */
    private val scopeLazy by lazy {
        newScope()
    }

    val scope: CoroutineScope
        get() = scopeLazy

    /**
     * Mutex is not reentrant, which is why getHomeOperationShowTime takes no lock and can be
     * called inside withLock.
     */
    private val mutex = Mutex()

    /**
     * Resolved on first access, so BaseApplication.instance must be set before any method here
     * runs.
     */
    private val preferencesLazy = lazy {
        getLaunchPreferences()
    }

    val preferences: SharedPreferences
        get() = preferencesLazy.value

    private fun newScope(): CoroutineScope =
        CoroutineScope(Dispatchers.IO + SupervisorJob())


    private fun getLaunchPreferences(): SharedPreferences {
        return BaseApplication.instance.getSharedPreferences(
            "launch_sp",
            Context.MODE_PRIVATE
        )
    }

    /**
     * 同步方法
     * 判断这个首页运营活动是否能展示
     */
    suspend fun isViewedHomeOperation(
        operationBid: Long,
        showCount: Int,
        totalClickCount: Int,
        intervalTime: Long,
    ): Boolean = withContext(Dispatchers.IO) {
        // Checks run in a fixed order: total clicks, then same-day click, then interval, then the
        // daily show limit.
        mutex.withLock {
            val homeOperationShowList = getHomeOperationShowTime()
            val homeOperationBean = homeOperationShowList.firstOrNull {
                it.bid == operationBid
            }
            if (homeOperationBean != null) {
                // Example: accumulateCount 3 with totalClickCount 3 hides the item for good.
                if (homeOperationBean.accumulateCount >= totalClickCount) {
                    //超出总点击次数
                    return@withContext false
                }

                // The click flag and daily show count only apply when the last record was made
                // today.
                if (DateUtils.isToday(homeOperationBean.rankTime)) {
                    if (homeOperationBean.isTodayClick) {
                        //今天已经点击过，不展示
                        return@withContext false
                    }

                    // Example: rankTime at 10:00 with intervalTime 3600000 keeps the item hidden
                    // until 11:00.
                    if (homeOperationBean.rankTime + intervalTime > System.currentTimeMillis()) {
                        //在时间间隔内
                        return@withContext false
                    }

                    // showCount is the count for the day of rankTime, compared against the
                    // caller's daily limit.
                    return@withContext homeOperationBean.showCount < showCount
                } else {
                    // On a later day only the interval can block, since the interval may span
                    // midnight.
                    if (homeOperationBean.rankTime + intervalTime > System.currentTimeMillis()) {
                        //在时间间隔内
                        return@withContext false
                    }
                }
            }

            // A bid with no record, or one that passed every check, may be shown.
            return@withContext true
        }
    }

    /**
     * 同步方法
     * 获取缓存的首页运营活动展示时间
     */
    suspend fun getHomeOperationShowTime(): PriorityBlockingQueue<HomeOperationBean> =
        withContext(Dispatchers.IO) {
            val homeOperationShow = preferences.getString("homeOperationShow", "")
            val homeOperationShowTime = PriorityBlockingQueue(
                50, HomeOperationBeanComparator()
            )
            val homeOperationBeanListType = object : TypeToken<List<HomeOperationBean>>() {}.type
            // A fresh queue is built on each call, so changes to it only persist when a put method
            // writes it back.
            runCatching {
                GsonUtils.fromJson<List<HomeOperationBean>>(
                    homeOperationShow,
                    homeOperationBeanListType
                )?.forEach(homeOperationShowTime::offer)
            }.onFailure {
                // Unparsable JSON is dropped so later reads start from an empty list instead of
                // failing again.
                preferences.edit {
                    remove("homeOperationShow")
                }
            }
            return@withContext homeOperationShowTime
        }

    /**
     * 同步方法
     * 判断这个首页运营活动是否可以展示
     */
    suspend fun isViewImportOperation(
        operationBid: Long,
        showCount: Int,
    ): Boolean = withContext(Dispatchers.IO) {
        mutex.withLock {
            val homeOperationShowList = getHomeOperationShowTime()
            val homeOperationBean = homeOperationShowList.firstOrNull {
                it.bid == operationBid
            }
            // Only the daily show count is checked here; clicks and intervals are ignored.
            return@withContext homeOperationBean == null || homeOperationBean.showCount < showCount
        }
    }

    /**
     * 异步方法
     * 缓存点击了首页运营活动
     */
    fun putHomeOperationClickTime(bid: Long) {
        // Fire-and-forget: the caller is not told when or whether the write finished.
        scope.launch {
            mutex.withLock {
                val homeOperationShowTime = getHomeOperationShowTime()
                val homeOperationBean = homeOperationShowTime.firstOrNull { it.bid == bid }

                if (homeOperationBean == null) {
                    homeOperationShowTime.offer(
                        HomeOperationBean(
                            rankTime = System.currentTimeMillis(),
                            bid = bid,
                            accumulateCount = 1,
                            isTodayClick = true,
                            showCount = 1
                        )
                    )
                } else {
                    homeOperationBean.accumulateCount += 1
                    val newAccumulateCount = homeOperationBean.accumulateCount
                    val currentTimeMillis = System.currentTimeMillis()
                    val isTodayShow = DateUtils.isToday(homeOperationBean.rankTime)
                    // Example: a record last updated today with showCount 2 becomes 3; one from an
                    // earlier day becomes 0.
                    val newShowCount = if (isTodayShow) homeOperationBean.showCount + 1 else 0

                    homeOperationBean.rankTime = currentTimeMillis
                    homeOperationBean.showCount = newShowCount
                    homeOperationBean.isTodayClick = true
                    homeOperationBean.accumulateCount = newAccumulateCount
                }

                // One insert adds at most one record, so removing the queue head once keeps the
                // list at 50 or fewer.
                if (homeOperationShowTime.size > 50) {
                    homeOperationShowTime.poll()
                }

                // The whole queue is serialized and replaces the stored string.
                preferences.edit {
                    putString("homeOperationShow", GsonUtils.toJson(homeOperationShowTime))
                }
            }
        }
    }

    /**
     * 异步方法
     * 缓存展示了首页运营活动
     */
    fun putHomeOperationShowTime(bid: Long) {
        scope.launch {
            mutex.withLock {
                val homeOperationShowTime = getHomeOperationShowTime()
                val homeOperationBean = homeOperationShowTime.firstOrNull {
                    it.bid == bid
                }

                if (homeOperationBean == null) {
                    homeOperationShowTime.offer(
                        HomeOperationBean(
                            rankTime = System.currentTimeMillis(),
                            bid = bid,
                            showCount = 1
                        )
                    )
                } else {
                    // A record from an earlier day restarts at one show and clears the click flag;
                    // on the same day the flag is kept and the count grows.
                    val (todayClick, newShowCount) = if (!DateUtils.isToday(homeOperationBean.rankTime)) {
                        false to 1
                    } else {
                        homeOperationBean.isTodayClick to (homeOperationBean.showCount + 1)
                    }
                    homeOperationBean.rankTime = System.currentTimeMillis()
                    homeOperationBean.showCount = newShowCount
                    homeOperationBean.isTodayClick = todayClick
                }

                // Same 50-record cap as the click path.
                if (homeOperationShowTime.size > 50) {
                    homeOperationShowTime.poll()
                }

                preferences.edit {
                    putString("homeOperationShow", GsonUtils.toJson(homeOperationShowTime))
                }
            }
        }
    }
}
