package com.homework.fastad.flow

import android.widget.FrameLayout
import com.homework.fastad.flow.multi.RefreshChildType
import java.util.concurrent.atomic.AtomicBoolean

/** Where a flow spot sits on the host's page. */
interface FlowSpotApi {
    /**
     * Slot and slot index place the spot on the host's page.
     */
    fun getSlot(): Int
    fun getSlotIndex(): Int
    fun getSceneCode(): String?
    var adContainer: FrameLayout?
    fun getRefreshMode(): RefreshChildType
    var loadingFlag: AtomicBoolean?
}
