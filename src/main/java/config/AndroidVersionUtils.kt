package config

/** Limits of the home banner. */
class AndroidVersionUtils {
    companion object {
        /** How many banners one home screen shows. */
        const val MAX_SHOW_COUNT = 3

        /**
         * The same value as MAX_SHOW_COUNT, for callers that want a function.
         */
        fun maxShowCount(): Int = MAX_SHOW_COUNT
    }
}
