/*
 * Implements ActivityGate as a gate that never opens: checkAccess calls back false at once,
 * isEnabled returns false, and observe never calls its listener.
 */
package com.dradenor.doc_common.export

import android.app.Activity

import androidx.lifecycle.LifecycleOwner

internal class ActivityGateImpl: ActivityGate {
    override fun checkAccess(context: Activity, callback: (Boolean) -> Unit) {
        callback.invoke(false)
    }

    override fun observe(
        owner: LifecycleOwner,
        listener: (Boolean) -> Unit
    ) {

    }

    override fun isEnabled(): Boolean {
        return false
    }
}
