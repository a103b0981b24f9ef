package pay

import payconfig.PayConfig

/** Whether pay through the pay/login SDK is set up: an app id is configured for it. */
object AppConfig {
    /**
     * True only when PayConfig's app id is a non-empty string.
     */
    @JvmStatic
    fun isWxPayEnabled(): Boolean = PayConfig.getWxAppId().isNotEmpty()
}
