package com.dradenor.doc_common.task

import com.dradenor.doc_common.data.ConvertState

internal suspend fun ConvertTimer.startAndNotify(completed: (ConvertState) -> Unit) {
    // Suspends until polling ends, then passes the final state to the callback once.
    completed(syncStart())
}
