package com.homework.fastad.strategy

/**
 * 带有调度器的广告加载策略
 *
 * 参见：[AdStrategy]
 *
 * @property dispatcherStrategy 该策略持有的调度器实例。
 */
class DispatcherAwareStrategy(
    val dispatcherStrategy: AdDispatcher
) : AdStrategy(dispatcherStrategy)
