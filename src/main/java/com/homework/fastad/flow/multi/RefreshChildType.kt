package com.homework.fastad.flow.multi

/** How a flow ad refreshes: not at all, alone, or as the main or sub image of a double ad. */
enum class RefreshChildType {
    NONE, ONE, DOUBLE_MAIN, DOUBLE_SUB;

    companion object {
        /**
         * Null is not double; only DOUBLE_MAIN and DOUBLE_SUB are.
         */
        @JvmStatic
        fun isDoubleExpress(type: RefreshChildType?): Boolean = type == DOUBLE_MAIN || type == DOUBLE_SUB
    }
}
