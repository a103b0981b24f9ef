package com.homework.fastad.model

import com.baidu.homework.common.utils.INoProguard
import java.io.Serializable

/** An ad position of the strategy: its waterfall of code positions and its settings. */
class AdPos : Serializable, INoProguard, Cloneable {
    var adId: String = ""
    var adPosReqId: String? = null
    var extraAdPosId: String? = null
    var cacheEnable: Int = 0
    var copyIsNewUserRewardPeriod: Boolean = false
    /** The waterfall: every code position, each with its layer. */
    var codePosList: MutableList<CodePos>? = null
    var config: AdPosBaseConfig? = null
    var behavioralConfig: BehavioralConfig? = null
    /**
     * adFreePopupEnabled 1 with a positive duration lets AdFreeManager offer the popup.
     */
    var adFreeConfig: AdFreeConfig? = null
    var waterfallConfig: WaterfallConfig? = null

    /**
     * The defaults of 1500 and 5000 ms equal the dispatcher's LAYER_TIMEOUT and TOTAL_TIMEOUT,
     * which it uses when no config is present.
     */
    class AdPosBaseConfig : Serializable, INoProguard {
        var videoPlaybackMode: Int = 0
        var sdkRenderDelay: Float = 0f
        var coldSplash: Int = 0
        /** Time one layer may take before the next is started, in ms. */
        var layerTimeout: Long = 1500
        /** Time the whole waterfall may take, in ms. */
        var totalTimeout: Long = 5000
    }

    class BehavioralConfig : Serializable, INoProguard {
        var enableSkipBtnSizeOpt: Int = 0
        var enableVipAdFree: Int = 0
        var vipAdFreeBtnText: String? = null
        var flushTime: Int = 0
        var preLoadAd: Int = 0
        var enableApiPersistentAd: Int = 0
    }

    class AdFreeConfig : Serializable, INoProguard {
        var adFreePopupEnabled: Int = 0
        var adFreePopupDuration: Int = 0
        var adFreeButtonDuration: Int = 0
    }

    class WaterfallConfig : Serializable, INoProguard {
        var dynamicWaterfallConfig: DynamicWaterfallConfig? = null
    }

    class DynamicWaterfallConfig : Serializable, INoProguard {
        var enable: Int = 0
    }

    /** A copy with copies of its code positions, so one load's state never reaches another. */
    public override fun clone(): AdPos {
        // The shallow copy still shares the config objects; only the list and its positions are
        // new.
        val copy = super.clone() as AdPos
        // A null list stays null.
        copy.codePosList = codePosList?.map { it.clone() }?.toMutableList()
        return copy
    }
}
