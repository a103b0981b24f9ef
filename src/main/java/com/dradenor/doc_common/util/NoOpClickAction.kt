/*
 * Shared click callback that does nothing when invoked.
 */
package com.dradenor.doc_common.util

import kotlin.jvm.internal.Lambda

internal object NoOpClickAction : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {}
}
