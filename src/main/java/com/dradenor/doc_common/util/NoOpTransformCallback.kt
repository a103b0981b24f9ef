/*
 * Shared no-argument callback whose invocation has no effect.
 */
package com.dradenor.doc_common.util

import kotlin.jvm.internal.Lambda

internal object NoOpTransformCallback : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {}
}
