/*
 * Lists the five guide states the banner can show and turns an optional numeric code into one of
 * them.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import.v2

enum class ImportGuideState {
    FIND_SCHEDULE,
    PAGE_UNAVAILABLE,
    SCHEDULE_NOT_FOUND,
    INVALID_SCHEDULE,
    PARSE_FAILED;

    companion object {
        /**
         * Codes 1 and 2 map to their states. Code 3, null and any other value give PARSE_FAILED.
         */
        fun fromCode(code: Int?): ImportGuideState {
            return when (code) {
                1 -> SCHEDULE_NOT_FOUND
                2 -> INVALID_SCHEDULE
                3 -> PARSE_FAILED
                else -> PARSE_FAILED
            }
        }
    }
}
