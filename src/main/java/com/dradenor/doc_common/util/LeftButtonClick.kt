/*
 * Click callback that forwards to the left-button handler and does nothing when that handler is
 * null.
 */
package com.dradenor.doc_common.util

import kotlin.jvm.internal.Lambda

internal class LeftButtonClick(private val onLeftButtonClick: (() -> Unit)?) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        onLeftButtonClick?.invoke()
    }
}
