package openapp

/** The app a page link leads to: the scheme the page gave for it. */
data class OpenAppConfig(val appScheme: String)
