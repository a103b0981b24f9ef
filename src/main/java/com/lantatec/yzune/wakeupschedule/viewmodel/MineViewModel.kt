/*
 * Loads a Mine from MineRepository on the view model scope and publishes it into MineUiState
 * through setState. handleEvent ignores every intent, so the banner is refreshed only by calling
 * loadBanner directly. Failure resets the banner data to null.
 */
package com.lantatec.yzune.wakeupschedule.viewmodel

import androidx.lifecycle.viewModelScope
import com.lantatec.yzune.wakeupschedule.aaa.v1.Mine
import com.lantatec.yzune.wakeupschedule.repository.MineRepository
import com.dradenor.base.ui.mvi.BaseViewModel
import kotlinx.coroutines.launch

class MineViewModel : BaseViewModel<MineUiState, IUiIntent, Any>() {

    val repository = MineRepository()

    override fun createInitialState(): MineUiState {
        return MineUiState(BannerUiStatus())
    }

    override fun handleEvent(event: IUiIntent) {

    }

    fun loadBanner() = viewModelScope.launch {
        val loadBannerResult: Result<Mine?> = repository.loadBanner()
        if (loadBannerResult.isSuccess) {
            val mine = loadBannerResult.getOrNull()
            // A successful result that carries null leaves the previous state unchanged.
            if (mine != null) {
                setState {
                    copy(loadBannerUIStatus = BannerUiStatus(data = mine))
                }
            }
        }
        if (loadBannerResult.isFailure) {
            setState {
                copy(loadBannerUIStatus = BannerUiStatus(data = null))
            }
        }
    }

}
