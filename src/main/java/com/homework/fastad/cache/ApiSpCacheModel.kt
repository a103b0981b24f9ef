/*
 * Holds a serializable concurrent priority queue of cached entries; its head is whichever entry
 * compareTo ranks first.
 */
package com.homework.fastad.cache

import com.baidu.homework.common.utils.INoProguard
import java.io.Serializable
import java.util.concurrent.PriorityBlockingQueue

class ApiSpCacheModel : Serializable, INoProguard {
    var apiSplashSpCachePriorityQueue = PriorityBlockingQueue<ApiSpCache>()
}
