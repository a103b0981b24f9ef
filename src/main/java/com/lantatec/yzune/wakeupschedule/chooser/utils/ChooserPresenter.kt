package com.lantatec.yzune.wakeupschedule.chooser.utils

import android.app.Activity
import com.baidu.homework.common.ui.widget.HybridWebView
import presenter.PagePresenter

/**
 * Page presenter that answers the page's file inputs with [ZybWebFileChooser].
 */
class ChooserPresenter : PagePresenter() {
    override fun attach(activity: Activity, webView: HybridWebView) {
        // Each file input of the page goes to the chooser with its accepted types.
        webView.setFileChooserListener { view, acceptTypes -> ZybWebFileChooser.openChooser(view, acceptTypes) }
    }
}
