/*
 * Passes the given ConvertTask to the completion callback, invoking it inline once.
 */
package com.dradenor.doc_common.ui.preview

import com.dradenor.doc_common.task.ConvertTask

inline fun bindTaskCompletion(completed: (ConvertTask) -> Unit, task: ConvertTask) = completed.invoke(task)
