/*
 * Checks how AlraToStrategyConfig takes the ad strategy from the server. The strategy is parsed
 * into ad positions with their code positions and stored in preferences. It is kept when the
 * server has nothing new or the fetch fails, and it is read past null entries. Each test sets a
 * strategy on the Backend rule's server, calls AdBackend.fetch and reads the result through the
 * singleton from obtainInstance. The later fetches pass reset = false, so the model from the first
 * fetch is still held when they run.
 */
package com.homework.fastad

import com.homework.fastad.model.AdStrategyModel
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AlraToPreference
import com.lantatec.yzune.wakeupschedule.net.Backend
import common.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlraToStrategyConfigTest {

    @get:Rule
    val backend = Backend()

    @Test
    fun strategyComesFromServerAndIsStoredInPreferences() {
        backend.server.setAdStrategy(AdBackend.strategy("2001", listOf(AdBackend.codePos("c1", 0), AdBackend.codePos("c2", 1))))

        val fetch = AdBackend.fetch()

        assertNull(fetch.error)
        val config = AlraToStrategyConfig.obtainInstance()
        val pos = config.getAdPos("2001")!!
        // The code positions keep the order c1, c2 in which the strategy lists them.
        assertEquals(listOf("c1", "c2"), pos.codePosList!!.map { it.codePosId })
        // The api network's account id, acc-api, is expected from the strategy that
        // AdBackend.strategy builds.
        assertEquals("acc-api", config.getAccountId("api"))
        // getAdPos hands out copies: a load's state never reaches the stored position.
        assertNotSame(pos.codePosList!![0], config.getAdPos("2001")!!.codePosList!![0])
        // The strategy is stored (off the main thread) for the next start.
        Backend.idleUntil { PreferenceUtils.getString(AlraToPreference.AD_STRATEGY_CONFIG) != null }
        // Reading the stored JSON back as AdStrategyModel shows that the fetched strategy's first
        // ad position survives the round trip.
        val stored = PreferenceUtils.getObject(AlraToPreference.AD_STRATEGY_CONFIG, AdStrategyModel::class.java)
        assertEquals("2001", stored.adList!![0].adId)
    }

    @Test
    fun currentVersionIsKeptWhenServerSaysNotModified() {
        backend.server.setAdStrategy(AdBackend.strategy("2002", listOf(AdBackend.codePos("c1", 0))))
        AdBackend.fetch()
        val model = AlraToStrategyConfig.obtainInstance().getModel()

        // The second fetch runs against the same strategy on the server, which is the not-modified
        // case this test names.
        val again = AdBackend.fetch(reset = false)

        // 1203: the held model is handed on and kept.
        assertNull(again.error)
        assertSame(model, again.response)
        assertSame(model, AlraToStrategyConfig.obtainInstance().getModel())
    }

    @Test
    fun failedFetchReachesTheCallbackAndKeepsTheModel() {
        backend.server.setAdStrategy(AdBackend.strategy("2003", listOf(AdBackend.codePos("c1", 0))))
        AdBackend.fetch()
        // Stopping the server makes the next fetch fail at the network level.
        backend.server.stop()

        val failed = AdBackend.fetch(reset = false)

        // The network error reaches the fetch result's errorCode, while the position 2003 from the
        // earlier fetch can still be looked up.
        assertEquals(com.baidu.homework.common.net.NetError.NETWORK_ERROR, failed.error!!.errorCode.code)
        assertEquals("2003", AlraToStrategyConfig.obtainInstance().getAdPos("2003")!!.adId)
    }

    @Test
    fun aNullAdPositionInTheStrategyIsSkipped() {
        val strategy = AdBackend.strategy("2004", listOf(AdBackend.codePos("c1", 0)))
        @Suppress("UNCHECKED_CAST")
        backend.server.setAdStrategy(strategy + ("adList" to listOf(null) + (strategy["adList"] as List<Any>)))

        val fetch = AdBackend.fetch()

        assertNull(fetch.error)
        assertEquals("2004", AlraToStrategyConfig.obtainInstance().getAdPos("2004")!!.adId)
    }
}
