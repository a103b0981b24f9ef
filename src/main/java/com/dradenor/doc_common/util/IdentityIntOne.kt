/*
 * Singleton function object that returns its Int argument unchanged.
 */
package com.dradenor.doc_common.util

import kotlin.jvm.internal.Lambda

internal object IdentityIntOne : Lambda<Int>(1), (Int) -> Int {
    override fun invoke(i: Int): Int = i
}
