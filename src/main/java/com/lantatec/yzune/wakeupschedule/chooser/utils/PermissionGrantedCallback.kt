/*
 * Turns the permission library's grant callback into a coroutine result: whatever permissions are
 * reported, it resumes requestPickerPermissions' suspended continuation with true.
 */
package com.lantatec.yzune.wakeupschedule.chooser.utils

import kotlinx.coroutines.CancellableContinuation
import listener.PermissionListener
import kotlin.coroutines.resume

class PermissionGrantedCallback(
    private val continuation: CancellableContinuation<Boolean>
) : PermissionListener<List<String>> {
    override fun onResult(mPermissions: List<String>) {
        onGranted(mPermissions)
    }

    private fun onGranted(mPermissions: List<String>) {
        continuation.resume(true)
    }
}
