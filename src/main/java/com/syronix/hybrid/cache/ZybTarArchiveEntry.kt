/*
 * Mutable record of an archive entry's name, size and data offset.
 */
package com.syronix.hybrid.cache

import androidx.annotation.Keep

@Keep
class ZybTarArchiveEntry {

    var name: String = ""

    var size: Long = 0L

    var dataOffset: Long = 0L
}
