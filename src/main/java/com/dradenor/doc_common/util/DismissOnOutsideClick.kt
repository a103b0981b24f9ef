/*
 * Click callback for outside taps that calls the optional dismiss handler only when outside
 * dismissal is enabled.
 */
package com.dradenor.doc_common.util

import kotlin.jvm.internal.Lambda

internal class DismissOnOutsideClick(private val dismissOnClickOutside: Boolean, private val onDismiss: (() -> Unit)?) :
    Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        if (dismissOnClickOutside) {
            onDismiss?.invoke()
        }
    }
}
