/*
 * Holds the mediation strategy the server sends, as nested serializable settings. ConfigRequest
 * builds the request that fetches it from /adxserver/config with the client's mode and current
 * version.
 */
package com.homework.fastad.model

import com.baidu.homework.common.net.model.v1.common.InputBase
import com.baidu.homework.common.utils.INoProguard
import java.io.Serializable

/** The mediation strategy the server hands out: ad positions, networks and switches. */
class AdStrategyModel : Serializable, INoProguard {
    var version: Int = 0
    var preVideoImage: Int = 0
    /**
     * These are the ad positions; each AdPos carries its own waterfall of code positions.
     */
    var adList: MutableList<AdPos>? = null
    var adnList: MutableList<AdnModel>? = null
    var splashShowAdIdMap: Map<String, List<String>>? = null
    var landingPageConfig: LandingPageConfig? = null
    var permission: Permission? = null
    var config: Config? = null
    var feedBackConfig: FeedBackConfig? = null
    var adFreeCopy: AdFreeCopy? = null

    class AdnModel : Serializable, INoProguard {
        var adnId: String = ""
        var accountId: String? = null
        /**
         * -1 is the starting value until the server sets one, unlike the 0 used by most fields
         * here.
         */
        var cacheDuration: Int = -1
    }

    class LandingPageConfig : Serializable, INoProguard {
        var forceBack: Int = 0
    }

    class Permission : Serializable, INoProguard {
        /**
         * These switches start at 1, while the other Int switches in this model start at 0.
         */
        var enableDiao: Int = 1
        var enableReadVersion: Int = 1
        var csjIp: Int = 1
    }

    class Config : Serializable, INoProguard {
        var enableAdInteract: Int = 0
        /**
         * This is nullable, so a value the server left out stays apart from an explicit 0.
         */
        var splashShowReplenishTime: Int? = null
        var compliance: Compliance? = null
        var cacheConfig: CacheConfig? = null
    }

    class Compliance : Serializable, INoProguard {
        var limit: Int = 0
    }

    class CacheConfig : Serializable, INoProguard {
        var flowExpressCacheConfig: FlowExpressCacheConfig? = null
    }

    class FlowExpressCacheConfig : Serializable, INoProguard {
        var maxCount: Int = 0
        /** Seconds between two checks of the flow cache's expiry. */
        var checkTime: Int = 0
    }

    class FeedBackConfig : Serializable, INoProguard {
        var sdkEnable: Int = 0
        var generalFeedBacks: List<String>? = null
        var reportFeedBacks: List<String>? = null
    }

    class AdFreeCopy : Serializable, INoProguard {
        var adFreeSlotConfig: Map<String, Any>? = null
    }

    /** The strategy request: the server answers 1203 when the version sent is still current. */
    class ConfigRequest private constructor(private val mode: Int, private val version: Int) : InputBase() {
        /**
         * Binds the request to AdStrategyModel as the type of its answer, with the path, method 0
         * and the adxserver pid.
         */
        init {
            __aClass = AdStrategyModel::class.java
            __url = "/adxserver/config"
            __method = 0
            __pid = "adxserver"
        }

        /**
         * Only mode and version are sent; for example, create(1, 7) sends mode=1 and version=7.
         */
        override fun getParams(): Map<String, Any> = mapOf("mode" to mode, "version" to version)

        companion object {
            // The constructor is private, so this factory is the only way to build a request;
            // @JvmStatic lets Java callers reach it without the Companion.
            @JvmStatic
            fun create(mode: Int, version: Int) = ConfigRequest(mode, version)
        }
    }
}
