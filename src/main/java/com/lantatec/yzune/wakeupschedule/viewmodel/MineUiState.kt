/*
 * Immutable screen state that holds only the banner load status; MineViewModel replaces it through
 * copy.
 */
package com.lantatec.yzune.wakeupschedule.viewmodel

import com.dradenor.base.ui.mvi.IUiState

data class MineUiState(
    val loadBannerUIStatus: BannerUiStatus
) : IUiState
