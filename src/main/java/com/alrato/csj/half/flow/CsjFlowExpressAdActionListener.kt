package com.alrato.csj.half.flow

import android.view.View

/** What a CSJ flow template reports: its view, the exposure and clicks the SDK saw, the close. */
interface CsjFlowExpressAdActionListener {
    /**
     * Called with the template's view once it is ready to be shown.
     */
    fun onAdRenderSuccess(view: View)
    fun onAdExposure()
    fun onAdClick()
    fun onAdClose()
}
