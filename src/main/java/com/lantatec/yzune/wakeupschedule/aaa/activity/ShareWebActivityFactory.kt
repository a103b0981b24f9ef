/*
 * Supplies the presenter for ShareWebActivity: each createPagePresenter call returns a new
 * ChooserPresenter.
 */
package com.lantatec.yzune.wakeupschedule.aaa.activity

import com.lantatec.yzune.wakeupschedule.chooser.utils.ChooserPresenter

import presenter.PagePresenter
import presenter.BasePresenterProvider

class ShareWebActivityFactory : BasePresenterProvider() {
    override fun createPagePresenter(): PagePresenter {
        return ChooserPresenter()
    }
}
