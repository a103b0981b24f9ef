/*
 * Runs the given completion callback once, inline, with no arguments.
 */
package com.dradenor.doc_common.ui.preview

inline fun appendImageCompletion(completed: () -> Unit) = completed.invoke()
