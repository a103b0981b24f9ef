/*
 * Keeps the home page's scan-document state as one immutable ScanUiState in a StateFlow, which the
 * UI collects and the view model updates with copy(). The first load starts from init. It reads
 * the owner's documents in one time order and groups them into tabs by tag. refresh() resets the
 * page to Idle so that a reload can pass the loading guard. toggleSort() re-sorts the lists it
 * already holds in the other direction, without going back to the database.
 */
package com.dradenor.doc_common.ui.index.fragment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradenor.base.ui.mvi.IUiState
import com.dradenor.doc_common.db.entity.ScanEntity
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.util.ScanCache
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tracking.EventTracker

/**
 * Desc: Home页数据管理器（使用MVI模式）
 */
class DcScanViewModel : ViewModel() {

    // ===== UI State =====
    data class ScanUiState(
        val pageState: PageState,
        val showRemoveLoading: Boolean = false,
        val showMergeLoading: Boolean = false,
        val isDescSort: Boolean = true,
        val tipId: String = ""
    ) : IUiState

    /**
     * The state starts as Idle so that the load started by init passes the Idle guard in
     * loadRecords.
     */
    private val _uiState = MutableStateFlow(ScanUiState(pageState = PageState.Idle))
    val uiState: StateFlow<ScanUiState> = _uiState.asStateFlow()

    init {
        // 初始加载
        loadRecords(_uiState.value.isDescSort, true, false)
    }

    /**
     * 加载扫描记录
     * @param isDescSort true: 降序/新->旧, false: 升序/旧->新
     * @param clearFirst 是否先清空显示Loading
     * @param isRefresh 是否是刷新操作
     */
    private fun loadRecords(isDescSort: Boolean, clearFirst: Boolean, isRefresh: Boolean) {
        // A load starts only from Idle, so repeat calls during Loading, Success or Error do
        // nothing until refresh() sets Idle again.
        if (_uiState.value.pageState is PageState.Idle) {
            if (clearFirst) {
                _uiState.update { it.copy(pageState = PageState.Loading) }
            }

            viewModelScope.launch {
                try {
                    val ownerId = ZybDocCommon.provider.getOwnerId()
                    val dao = ZybDocCommon.database.scanDao()
                    // 1. 获取所有文档（根据排序规则）
                    val allDocs = if (isDescSort) dao.queryByOwner(ownerId) else dao.queryByOwnerAsc(ownerId)

                    // 保存当前tipId
                    val currentTipId = ScanCache.getTipId()

                    // 2. 识别所有唯一的非空标签
                    val allTags = HashSet<String>()
                    // Documents with an empty tag count under the "全部" tab only. They never get a
                    // tab of their own.
                    allDocs?.forEach { doc ->
                        if (doc.scanTag.isNotEmpty()) allTags.add(doc.scanTag)
                    }

                    // 3. 构建 Map
                    val tabList = LinkedHashMap<String, List<ScanEntity>>()
                    
                    // Tag 1: 全部
                    tabList["全部"] = allDocs ?: emptyList()

                    // 其它自定义 Tag
                    allTags.forEach { tag ->
                        val docs = allDocs?.filter { it.scanTag == tag }
                        // "全部" is inserted first, so it stays first. The other tags follow in
                        // HashSet order, which is not sorted. For example, tags A, B, A and ""
                        // give 全部 with 4 documents, A with 2 and B with 1.
                        tabList[tag] = docs ?: emptyList()
                    }
                    
                    if (!isRefresh) {
                        if (!allDocs.isNullOrEmpty()) {
                            // docsCount is sent as a flag, "1" or "0", not as the number of
                            // documents. tabsCount is at least 1 because "全部" is always present.
                            EventTracker.event("MDD_051", "docsCount", "1", "tabsCount", tabList.size.toString())
                        } else {
                            EventTracker.event("MDD_051", "docsCount", "0", "tabsCount", tabList.size.toString())
                        }
                    }

                    // 更新状态
                    _uiState.update {
                        // The tipId is read before this update and cleared right after it, so the
                        // UI receives the tip once with this result.
                        it.copy(
                            pageState = PageState.Success(tabList),
                            tipId = currentTipId
                        )
                    }

                    // 处理完成后清空tipId
                    ScanCache.clear()
                } catch (e: Exception) {
                    // Any failure, including one from the DAO or the provider, ends in Error with
                    // e.message, which may be null.
                    _uiState.update { it.copy(pageState = PageState.Error(e.message)) }
                }
            }
        }
    }

    /**
     * 刷新数据
     */
    fun refresh() {
        // Idle must be set before loadRecords runs, or its guard would skip the reload.
        _uiState.update { it.copy(pageState = PageState.Idle) }
        // 刷新时，将当前的 isDescSort 作为显示状态重新加载
        loadRecords(_uiState.value.isDescSort, true, true)
    }

    /**
     * 切换排序
     */
    fun toggleSort() {
        // Sorting needs loaded tabs. In Idle, Loading or Error states the call does nothing.
        val currentState = _uiState.value.pageState
        if (currentState is PageState.Success) {
            val currentTabList = currentState.map
            
            // 保存当前tipId
            val currentTipId = ScanCache.getTipId()
            
            // 上报切换后的排序方式
            EventTracker.event("MDD_059", "sortMode", if (!_uiState.value.isDescSort) "desc" else "asc")
            
            // The event above already reports this new mode. When the current mode is ascending it
            // sends "desc".
            val newIsDescSort = !_uiState.value.isDescSort

            _uiState.update { it.copy(isDescSort = newIsDescSort) }

            // 按新的排序方式重新排序各列表
            currentTabList.keys.forEach { key ->
                val list = currentTabList[key] ?: emptyList()
                // Each key's list is replaced in the same map, so the tabs and their order stay
                // the same and only the list contents are reordered.
                currentTabList[key] = if (newIsDescSort) {
                    list.sortedWith(UpdateTimeDescComparator())
                } else {
                    list.sortedWith(UpdateTimeAscComparator())
                }
            }

            // 更新状态
            _uiState.update {
                it.copy(
                    pageState = PageState.Success(currentTabList),
                    tipId = currentTipId // 保留tipId
                )
            }
        }
    }

    // 比较器：更新时间降序 (NewToOld)
    class UpdateTimeDescComparator : Comparator<ScanEntity> {
        override fun compare(o1: ScanEntity, o2: ScanEntity): Int {
            // The arguments are swapped to sort newest first. For updateTime values 5 and 9,
            // compare(5, 9) becomes compareValues(9, 5), which is positive, so 9 comes first.
            // Because sortedWith is stable, equal times keep their previous order.
            return compareValues(o2.updateTime, o1.updateTime)
        }
    }

    // 比较器：更新时间升序 (OldToNew)
    class UpdateTimeAscComparator : Comparator<ScanEntity> {
        override fun compare(o1: ScanEntity, o2: ScanEntity): Int {
            // For updateTime values 5 and 9 this returns a negative value, so 5 comes first.
            return compareValues(o1.updateTime, o2.updateTime)
        }
    }
}
