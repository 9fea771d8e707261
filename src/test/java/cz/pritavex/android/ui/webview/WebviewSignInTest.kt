/*
 * Checks the sign-in and sign-out traffic that page loads set off, against a MockWebServer
 * listening on the configured site's port. Its dispatcher answers signin.php with a code a test
 * may change, other .php endpoints with an empty 200, and any other path with an x-signed-in
 * header, which the tests expect to become the session token. Tests feed the WebView client by
 * hand, then take requests one at a time while running the main looper, and check bodies, stored
 * preferences and the view model's state.
 */
package cz.pritavex.android.ui.webview

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import cz.pritavex.android.PritavexApplication
import cz.pritavex.android.PritavexConfig
import cz.pritavex.android.R
import cz.pritavex.android.manager.PreferencesManager
import cz.pritavex.android.utility.InstallationId
import java.net.URI
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The site is a MockWebServer at DEFAULT_WEBVIEW_URL; the tests do the WebView's part, calling the
 * fragment's WebViewClient and the evaluateJavascript callback.
 */
@RunWith(RobolectricTestRunner::class)
class WebviewSignInTest {

    private val server = MockWebServer()
    /**
     * Changed before sign-in to make signin.php fail.
     */
    private var signinCode = 200
    private lateinit var activity: WebviewActivity
    private lateinit var webView: WebView
    private lateinit var client: WebViewClient
    private val site = PritavexConfig.DEFAULT_WEBVIEW_URL
    /**
     * The installation id that each expected body carries as device_token.
     */
    private val device get() = InstallationId.installationId(PritavexApplication.context)
    private val viewModel get() = (activity.supportFragmentManager.findFragmentById(R.id.container) as WebviewFragment).viewModel

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.path == "/signin.php" -> MockResponse().setResponseCode(signinCode)
                request.path!!.endsWith(".php") -> MockResponse()
                else -> MockResponse().addHeader("x-signed-in", "user-token")
            }
        }
        // Listens on the site's port so the app's requests to the configured URL reach it.
        server.start(URI(site).port)
        activity = Robolectric.buildActivity(WebviewActivity::class.java).setup().get()
        webView = activity.findViewById(R.id.webview)!!
        client = shadowOf(webView).webViewClient
    }

    @After
    fun tearDown() = server.shutdown()

    /** The WebView posts the sign-in form and loads the answer. */
    private fun signInOnThePage() {
        // A main-frame POST to the site root, which the view model keeps as the login request.
        client.shouldInterceptRequest(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(site)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "POST"
            override fun getRequestHeaders() = mapOf("Accept" to "text/html")
        })
        // Finishing the page is what sets off the replay and the sign-in calls.
        client.onPageFinished(webView, site)
    }

    /** Runs the main thread's tasks until [done] holds, or about five seconds have passed. */
    private fun await(done: () -> Boolean): Boolean {
        // Each round first runs pending main-thread tasks, so callbacks observed on the main
        // thread land before the check; 100 rounds with 50 ms sleeps make the limit.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        // Timing out returns false rather than failing, so each caller decides whether that is an
        // error.
        return false
    }

    private fun nextRequest(): RecordedRequest? {
        var request: RecordedRequest? = null
        // Polls the server for 1 ms per round, so main-thread work runs between polls; null when
        // nothing came within the wait.
        await { server.takeRequest(1, TimeUnit.MILLISECONDS)?.also { request = it } != null }
        return request
    }

    @Test
    fun signInReachesSigninAndRefreshToken() {
        PreferencesManager.notificationToken = "fcm-token"
        // The replay must carry the WebView's cookies for the site.
        CookieManager.getInstance().setCookie(site, "pritavex_session=abc")
        signInOnThePage()

        // The kept main-frame request is sent again first, with the same method and path.
        val replay = nextRequest()!!
        assertEquals("POST /", "${replay.method} ${replay.path}")
        assertEquals("pritavex_session=abc", replay.getHeader("Cookie"))
        val signin = nextRequest()!!
        assertEquals("/signin.php", signin.path)
        // The x-signed-in header from the replay's answer becomes user_public_token.
        assertEquals("device_token=$device&user_public_token=user-token&os_type=android", signin.body.readUtf8())
        val refresh = nextRequest()!!
        assertEquals("/refresh-token.php", refresh.path)
        // Follows a successful signin.php and carries the notification token stored at the start.
        assertEquals("notification_token=fcm-token&device_token=$device&user_public_token=user-token&os_type=android",
            refresh.body.readUtf8())
        assertEquals("user-token", PreferencesManager.sessionToken)
        assertTrue(PreferencesManager.sessionTokenSentAfterLogin && PreferencesManager.notificationTokenSentAfterLogin)
        assertNull(viewModel.retrofitLoginRequest)
    }

    @Test
    fun signOutReachesSignoutAndClearsPreferences() {
        PreferencesManager.sessionToken = "user-token"
        PreferencesManager.notificationToken = "fcm-token"
        // A finished page whose URL has lo=1 is what the test expects to start sign-out.
        client.onPageFinished(webView, "$site?lo=1")

        val signout = nextRequest()!!
        assertEquals("/signout.php", signout.path)
        assertEquals("device_token=$device&user_public_token=user-token&os_type=android", signout.body.readUtf8())
        // Both tokens must end up removed; the test polls, as this can land after signout.php is
        // seen.
        assertTrue(await { PreferencesManager.sessionToken == null && PreferencesManager.notificationToken == null })
    }

    @Test
    fun pageTitleAndSubtitleReachTheToolbar() {
        val progress = activity.findViewById<View>(R.id.toolbar_progress_bar)
        // The loader shows while a page loads and hides when it finishes.
        client.onPageStarted(webView, site + "news", null)
        assertEquals(View.VISIBLE, progress.visibility)
        client.onPageFinished(webView, site + "news")
        assertEquals(View.GONE, progress.visibility)

        assertEquals("document.documentElement.outerHTML", shadowOf(webView).lastEvaluatedJavascript)
        // The callback value is a JSON string literal, so the quotes inside it are escaped.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(
            "\"<html><body><h1 id=\\\"app-title\\\">News</h1><p id=\\\"app-subtitle\\\">Ann</p></body></html>\"")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("News", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        val subtitle = activity.findViewById<TextView>(R.id.toolbar_subtitle)
        assertEquals("Ann", subtitle.text.toString())
        // A non-empty subtitle must also make its view visible.
        assertEquals(View.VISIBLE, subtitle.visibility)
    }

    @Test
    fun storedSessionTokenIsKept() {
        // A token already stored must win over the x-signed-in header.
        PreferencesManager.sessionToken = "stored-token"
        signInOnThePage()
        // Takes the replay, so the next request is signin.php.
        nextRequest()
        assertEquals("device_token=$device&user_public_token=stored-token&os_type=android", nextRequest()!!.body.readUtf8())
    }

    @Test
    fun failedReplayClearsTheLoginRequest() {
        // With the server down the replay fails, and the kept request must still be dropped.
        server.shutdown()
        signInOnThePage()
        assertTrue(await { viewModel.retrofitLoginRequest == null })
        // No session token is stored after a failed replay.
        assertNull(PreferencesManager.sessionToken)
    }

    @Test
    fun offlineSendsNothing() {
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network makes the device count as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        signInOnThePage()
        nextRequest()
        // 2 is the offline state.
        assertTrue(await { viewModel.state.get() == 2 })
        // No further request may arrive within 300 ms.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))
    }

    @Test
    fun signinHttpErrorSendsNoNotificationToken() {
        // A 401 from signin.php must stop the chain before refresh-token.php.
        signinCode = 401
        PreferencesManager.notificationToken = "fcm-token"
        signInOnThePage()
        nextRequest()
        assertEquals("/signin.php", nextRequest()!!.path)
        // Runs the full five seconds, giving any follow-up call time to arrive.
        await { false }
        assertNull(server.takeRequest(1, TimeUnit.MILLISECONDS))
        // The sent flag stays false when sign-in fails.
        assertFalse(PreferencesManager.sessionTokenSentAfterLogin)
    }
}
