package com.dradenor.doc_common.ui.index

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradenor.doc_common.db.entity.ScanEntity
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.ui.index.fragment.DcScanViewModel
import com.dradenor.doc_common.ui.index.fragment.PageState
import com.lantatec.yzune.wakeupschedule.net.Backend
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The records list of the document library (DcIndexActivity with DcScanFragment), on the database
 * the app's start bound (BaseApplication hands ZybDocCommon its provider, owner "").
 */
@RunWith(AndroidJUnit4::class)
class DocIndexTest {

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> await(block: suspend () -> T): T {
        val job: Deferred<T> = GlobalScope.async { block() }
        Backend.idleUntil { job.isCompleted }
        return job.getCompleted()
    }

    private fun record(id: String, name: String, tag: String, time: Long) =
        ScanEntity(id, "", name, time, time, 2, 1, "", scanTag = tag)

    private fun names(list: List<ScanEntity>?) = list?.map { it.name }

    /** "全部" first with every record, then one tab per scan tag; the sort toggle reverses each tab. */
    @Test
    fun recordsAreGroupedInTabsByTagAndTheSortToggles() {
        await {
            ZybDocCommon.database.scanDao().insert(arrayOf(
                record("a", "A", "", 1), record("b", "B", "作业", 2),
                record("c", "C", "作业", 3), record("d", "D", "笔记", 4)))
        }
        val model = DcScanViewModel()
        Backend.idleUntil { model.uiState.value.pageState is PageState.Success }
        val tabs = (model.uiState.value.pageState as PageState.Success).map
        assertEquals("全部", tabs.keys.first())
        assertEquals(setOf("全部", "作业", "笔记"), tabs.keys)
        assertEquals(listOf("D", "C", "B", "A"), names(tabs["全部"]))
        assertEquals(listOf("C", "B"), names(tabs["作业"]))

        model.toggleSort()
        val sorted = (model.uiState.value.pageState as PageState.Success).map
        assertEquals(false, model.uiState.value.isDescSort)
        assertEquals(listOf("A", "B", "C", "D"), names(sorted["全部"]))
        assertEquals(listOf("B", "C"), names(sorted["作业"]))
    }
}
