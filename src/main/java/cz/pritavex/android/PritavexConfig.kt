package cz.pritavex.android

object PritavexConfig {
    /**
     * The site that the app shows; the REST endpoints lie under it. The system property pritavex.url
     * sets it; by default it is the stub site of stubs/ on this machine.
     */
    val DEFAULT_WEBVIEW_URL: String = System.getProperty("pritavex.url") ?: "http://localhost:8080/"
}
