package com.dradenor.doc_common.util

import java.security.MessageDigest

object HashUtil {
    /** MD5 of the text as 32 hex digits. */
    @JvmStatic
    fun hash(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
