package com.dradenor.doc_common.util

/**
 * The scan last saved (its record is marked in the lists until they clear the mark).
 */
object ScanCache {
    @Volatile
    private var tipId: String = ""

    @JvmStatic
    fun refresh(scanId: String) {
        tipId = scanId
    }

    @JvmStatic
    fun getTipId(): String = tipId

    @JvmStatic
    fun clear() {
        tipId = ""
    }
}
