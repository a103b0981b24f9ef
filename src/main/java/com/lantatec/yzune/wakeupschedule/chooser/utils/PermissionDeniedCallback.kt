/*
 * Turns the permission library's denial callback into a coroutine result: whatever permissions are
 * reported, it resumes requestPickerPermissions' suspended continuation with false.
 */
package com.lantatec.yzune.wakeupschedule.chooser.utils

import kotlinx.coroutines.CancellableContinuation
import listener.PermissionListener
import kotlin.coroutines.resume

class PermissionDeniedCallback(
    private val continuation: CancellableContinuation<Boolean>
) : PermissionListener<List<String>> {
    override fun onResult(mPermissions: List<String>) {
        onDenied(mPermissions)
    }

    private fun onDenied(mPermissions: List<String>) {
        continuation.resume(false)
    }
}
