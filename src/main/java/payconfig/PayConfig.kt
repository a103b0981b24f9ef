package payconfig

/** The app's pay settings: the app id it is registered under with the pay/login SDK. */
object PayConfig {
    /** The id WXPayEntryActivity passes to the SDK. */
    const val WX_APP_ID = "YOUR_WX_APP_ID"

    /**
     * AppConfig.isWxPayEnabled reads the id through this method.
     */
    @JvmStatic
    fun getWxAppId(): String = WX_APP_ID
}
