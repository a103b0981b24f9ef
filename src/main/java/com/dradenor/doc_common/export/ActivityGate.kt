package com.dradenor.doc_common.export

import android.app.Activity

import androidx.lifecycle.LifecycleOwner

/** The host's gate in front of the library's screens that need an account. */
interface ActivityGate {
    /**
     * Answers through callback, so the check may finish after other screens have shown.
     */
    fun checkAccess(context: Activity, callback: (Boolean) -> Unit)
    fun observe(owner: LifecycleOwner, listener: (Boolean) -> Unit)
    fun isEnabled(): Boolean
}
