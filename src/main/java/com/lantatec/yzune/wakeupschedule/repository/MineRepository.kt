/*
 * Fetches banner data over the network through a NetDataSource, which defaults to a new instance
 * but can be injected for testing or sharing.
 */
package com.lantatec.yzune.wakeupschedule.repository

import com.lantatec.yzune.wakeupschedule.aaa.v1.Mine
import com.dradenor.base.data.ext.postSync
import datasource.NetDataSource

class MineRepository( private val mNetDataSource: NetDataSource= NetDataSource()) {

    /**
     * Result.map only casts a success value to the nullable type; a failed Result passes through
     * unchanged.
     */
    suspend fun loadBanner(): Result<Mine?> = mNetDataSource.postSync( Mine.BannerRequest.create()).map { it as Mine? }

}
