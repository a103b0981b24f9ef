package com.homework.fastad.util

import com.homework.fastad.cache.flow.CacheFlowManager
import com.homework.fastad.model.CodePos

/** Drops cached flow ads that lost to the shown one or failed. */
object CacheCleaner {
    /** The bidding positions that lost to the winner are no longer kept in the cache. */
    @JvmStatic
    fun cleanup(winner: CodePos?, biddingList: List<CodePos>) {
        // This compares by identity, so an equal but separate copy of the winner is still removed.
        // Positions with adStatus 1 are kept.
        biddingList.filter { it !== winner && it.adStatus != 1 }.forEach { CacheFlowManager.remove(it) }
    }

    @JvmStatic
    fun markFailed(cp: CodePos, winner: CodePos?) {
        // The winner stays cached even when it failed.
        if (cp !== winner) CacheFlowManager.remove(cp)
    }
}
