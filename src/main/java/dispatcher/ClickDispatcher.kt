package dispatcher

import com.homework.fastad.model.local.AdFreeInfoModel

/** Holds the ad-free period the user has, read at start. */
object ClickDispatcher {
    @JvmStatic
    var freeInfo: AdFreeInfoModel? = null
        /**
         * Only updateFreeInfo writes this; null means no ad-free info has been read.
         */
        private set

    @JvmStatic
    fun updateFreeInfo(info: AdFreeInfoModel?) {
        freeInfo = info
    }
}
