/*
 * Offers id-based view lookups for a plain view, an activity or a RootViewProvider's rootView,
 * plus lazy wrappers that defer the lookup to first access. It also adds a Flow operator that
 * collects only while a lifecycle is in a given state and forwards only values that changed.
 */
package com.lantatec.yzune.wakeupschedule.ext

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun <T : View> findViewIn(view: View, @IdRes id: Int): T =
    view.findViewById<T>(id)

fun <T : View> findActivityView(activity: Activity, @IdRes id: Int): T =
    activity.findViewById<T>(id)

fun <T : View> findFragmentView(provider: RootViewProvider, @IdRes id: Int): T =
    provider.rootView.findViewById<T>(id)

/**
 * NONE skips locking, so the first access must not race across threads.
 */
fun <T : View> View.lazyFindView(@IdRes id: Int) = lazy(LazyThreadSafetyMode.NONE) {
    findViewIn<T>(this, id)
}

fun <T : View> Activity.lazyFindActivityView(@IdRes id: Int) = lazy(LazyThreadSafetyMode.NONE) {
    findActivityView<T>(this, id)
}

/**
 * The lookup runs on first read, so rootView must be ready by then.
 */
fun <T : View> RootViewProvider.lazyFindFragmentView(@IdRes id: Int) =
    lazy(LazyThreadSafetyMode.NONE) {
        findFragmentView<T>(this, id)
    }

fun <T : View> RootViewProvider.bindView(@IdRes id: Int) = lazyFindFragmentView<T>(id)

fun <T : View> View.bindItemView(@IdRes id: Int) = lazyFindView<T>(id)

// 为了防止 onPause 到 STOPPED，onResume 到 STARTED 时多次重复触发
// 相同的值不会重复发送
fun <T> Flow<T>.flowOnSingleLifecycle(
    lifecycle: Lifecycle,
    minActiveState: Lifecycle.State,
    /**
     * 是否发送收集到的第一个值
     * 为 false 时，只发送之后发生变化的值
     */
    isFirstCollect: Boolean
) = callbackFlow {
    // 存储最后一个值
    var lastValue: T? = null
    // 生命周期每次进入 minActiveState 时重新收集
    lifecycle.repeatOnLifecycle(minActiveState) {
        this@flowOnSingleLifecycle.collect { value ->
            // 只在最后一个值变化时发送
            if ((lastValue != null || isFirstCollect) && lastValue !== value) {
                send(value)
            }
            // This survives restarts of the inner collection, so a replayed identical instance is
            // not resent.
            lastValue = value
        }
    }
    // 生命周期结束后关闭通道
    lastValue = null
    // repeatOnLifecycle returns only once the lifecycle is destroyed, so the channel closes then.
    close()
}
