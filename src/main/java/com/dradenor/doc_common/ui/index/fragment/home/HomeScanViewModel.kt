/*
 * Loads the current owner's scan records for the home page and publishes the result as a read-only
 * StateFlow. A first load runs on creation and refresh() starts another, each moving the page
 * state from Idle to Loading and then to NotLoggedIn, Empty, Success or Error. A successful load
 * also puts the cached tip id into the state and then clears that cache.
 */
package com.dradenor.doc_common.ui.index.fragment.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradenor.base.ui.mvi.IUiState
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.ui.index.fragment.PageState
import com.dradenor.doc_common.util.ScanCache
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tracking.EventTracker

/**
 * 首页扫描记录 ViewModel（MVI）
 */
class HomeScanViewModel : ViewModel() {

    private val state = MutableStateFlow(HomeScanUiState(PageState.Idle))
    val uiStateFlow: StateFlow<HomeScanUiState> = state.asStateFlow()

    init {
        loadRecords(isFirstLoad = true)
    }

    // Only starts a load when no other load is running (page state is idle)
    private fun loadRecords(isFirstLoad: Boolean) {
        if (state.value.pageState == PageState.Idle) {
            // Loading is set before the coroutine starts, so any call that arrives meanwhile fails
            // the Idle check and does nothing.
            state.update { it.copy(pageState = PageState.Loading) }
            viewModelScope.launch {
                try {
                    if (!ZybDocCommon.provider.isLoggedIn()) {
                        state.update { it.copy(pageState = PageState.NotLoggedIn) }
                        // The state stays NotLoggedIn; only refresh() puts it back to Idle so
                        // another load can run.
                        return@launch
                    }
                    val currentId = ZybDocCommon.provider.getOwnerId()
                    val dao = ZybDocCommon.database.scanDao()
                    val list = dao.queryByOwner(currentId)
                    // A null result and an empty list both count as Empty.
                    if (list.isNullOrEmpty()) {
                        if (isFirstLoad) EventTracker.trackEvent("MDH_001", "docsCount", "0")
                        state.update { it.copy(pageState = PageState.Empty) }
                    } else {
                        if (isFirstLoad) EventTracker.trackEvent("MDH_001", "docsCount", "1")
                        // The tip id is read before ScanCache.clear(), so it is carried into the
                        // state once and later loads find the cache cleared.
                        val tipId = ScanCache.getTipId()
                        state.update { it.copy(pageState = PageState.Success(list), tipId = tipId) }
                        ScanCache.clear()
                    }
                } catch (e: Exception) {
                    // Any exception during the check, query or tracking ends in Error with its
                    // message, which may be null.
                    state.update { it.copy(pageState = PageState.Error(e.message)) }
                }
            }
        }
    }

    fun refresh() {
        // Forcing Idle here lets the guard in loadRecords pass whatever the current state is.
        state.update { it.copy(pageState = PageState.Idle) }
        loadRecords(isFirstLoad = false)
    }

    data class HomeScanUiState(
        val pageState: PageState,
        val showRemoveLoading: Boolean = false,
        val showMergeLoading: Boolean = false,
        val tipId: String = ""
    ) : IUiState
}
