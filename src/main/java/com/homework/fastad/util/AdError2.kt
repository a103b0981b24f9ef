package com.homework.fastad.util

/** An ad load or show error: a code of the framework (99xx, 1000...) or a network's code, and a message. */
class AdError2(val code: String, val msg: String?) {

    /**
     * A null message prints as nothing, for example "[9901] ".
     */
    override fun toString(): String = "[$code] ${msg ?: ""}"

    companion object {
        /**
         * The overload lets Java callers pass only the code.
         */
        @JvmStatic
        @JvmOverloads
        fun create(code: String, msg: String? = null) = AdError2(code, msg)
    }
}
