package com.dradenor.doc_common.util

/** Ids of scans and pages: the hash of a seed that holds the time and a random part. */
object IdGenerator {
    @JvmStatic
    fun generate(seed: String): String = HashUtil.hash(seed)

    @JvmStatic
    fun createId(seed: String): String = HashUtil.hash(seed)
}
