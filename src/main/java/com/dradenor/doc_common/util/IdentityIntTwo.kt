/*
 * Singleton Int-to-Int function that hands back its argument as is.
 */
package com.dradenor.doc_common.util

import kotlin.jvm.internal.Lambda

internal object IdentityIntTwo : Lambda<Int>(1), (Int) -> Int {
    override fun invoke(i: Int): Int = i
}
