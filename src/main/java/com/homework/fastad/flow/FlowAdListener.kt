package com.homework.fastad.flow

import android.view.View
import com.homework.fastad.core.AdSpotListener
import com.homework.fastad.model.local.AdFreeType

/** The host's listener of a flow spot. */
interface FlowAdListener : AdSpotListener {
    /** The ad's view is ready to be added to the page. */
    fun onAdRenderSuccess(view: View) {}
    fun onClose() {}
    /**
     * Hears which ad-free type the user chose; the popup sends ALL_AD.
     */
    fun onAdFree(type: AdFreeType) {}
    /** The member (ad-free) entrance on the ad was clicked. */
    fun onMemberEntranceClick() {}
    /**
     * Defaults to onMemberEntranceClick, so a host may override either one.
     */
    fun onAdFreeEntranceClick() = onMemberEntranceClick()
}
