package com.homework.fastad.model

import com.baidu.homework.common.utils.INoProguard
import java.io.Serializable

/**
 * One code position of an ad position: a slot of one network (adnId) in one layer of the
 * waterfall. The load fields (adStatus, times, material) are set while it is dispatched.
 */
class CodePos : Serializable, INoProguard, Cloneable {
    var codePosId: String = ""
    var adnId: String = ""
    var adId: String = ""
    var reqId: String? = null
    /** Layer of the waterfall; layers are loaded in ascending order. */
    var layer: Int = 0
    var price: Int = 0
    var bidMaxPrice: Int = 0
    var bidFloor: Int = 0
    var biddingReBackPrice: Int = 0
    /** 2 or 4 mark a bidding position (4 client bidding). */
    var action: Int = 0
    var materialType: Int = 0
    var renderAction: Int = 0
    var renderType: Int = 0
    var isApiCache: Int = 0
    var thirdInfoRes: ThirdInfoRes? = null

    /** 0 loading, 1 loaded, 2 failed. */
    @Transient var adStatus: Int = -1
    /**
     * The load fields are transient: serialization skips them, so a deserialized position starts
     * from these defaults.
     */
    @Transient var isDoubleExpress: Boolean = false
    @Transient var materialsId: String? = null
    @Transient var materialContent: String? = null
    @Transient var hasReportShow: Boolean = false
    @Transient var hasReallocate: Boolean = false
    @Transient @JvmField var gotNewUserRewardPeriod: Boolean = false
    @Transient var adStartLoadTime: Long = 0
    @Transient var adLoadedCostTime: Long = 0
    @Transient var adMaterial: String? = null

    class ThirdInfoRes : Serializable, INoProguard {
        var bidKey: String? = null
        var data: String? = null
    }

    /**
     * Shallow: a clone shares thirdInfoRes, but its load fields change without touching the
     * original.
     */
    public override fun clone(): CodePos = super.clone() as CodePos

    /**
     * Example: "CodePos(a:123 layer=1 price=50 status=0)".
     */
    override fun toString(): String = "CodePos($adnId:$codePosId layer=$layer price=$price status=$adStatus)"
}
