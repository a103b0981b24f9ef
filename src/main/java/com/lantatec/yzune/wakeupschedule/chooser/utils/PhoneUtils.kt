package com.lantatec.yzune.wakeupschedule.chooser.utils

/** Phone numbers as typed ("138 1234 5678") and as sent to the server ("13812345678"). */
object PhoneUtils {
    /** The number the server gets: the digits of the typed text. */
    @JvmStatic
    fun encodePhone(phone: String?): String = phone.orEmpty().filter { it.isDigit() }

    /** The number as shown, in groups of 3, 4 and 4 digits: "138 1234 5678". */
    @JvmStatic
    fun formatPhone(phone: String?): String {
        val digits = encodePhone(phone)
        // Index ranges of the 3-4-4 groups. A short number gives fewer groups ("13812" gives "138
        // 12"); digits past the eleventh are dropped.
        return listOf(0..2, 3..6, 7..10)
            .mapNotNull { r -> if (r.first < digits.length) digits.substring(r.first, minOf(r.last + 1, digits.length)) else null }
            .joinToString(" ")
    }
}
