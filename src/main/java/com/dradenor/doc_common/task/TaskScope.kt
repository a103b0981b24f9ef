package com.dradenor.doc_common.task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine scope of the library's background work (image processing, database, files): IO
 * threads, and one failed job does not cancel the others.
 */
class TaskScope : CoroutineScope {
    /**
     * Nothing in this class cancels the scope, so its jobs outlive the page that started them.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO
}
