package com.lantatec.yzune.wakeupschedule.utils

/** The stored home operations oldest first: the queue's head is the one dropped past its cap. */
class HomeOperationBeanComparator : Comparator<HomeOperationBean> {
    /**
     * Equal rankTime compares as 0, so the order of such entries is not defined.
     */
    override fun compare(a: HomeOperationBean, b: HomeOperationBean): Int = a.rankTime.compareTo(b.rankTime)
}
