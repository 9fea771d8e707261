/*
 * Starts WebviewActivity under Robolectric and checks, through the shadow WebView, which URL it
 * loads for a launcher start, a relative or full URL and a new intent. Further tests drive back
 * and up through the page history until the activity finishes, and send an error and a login
 * redirect through the view model.
 */
package cz.pritavex.android.ui.webview

import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import cz.pritavex.android.PritavexApplication
import cz.pritavex.android.PritavexConfig
import cz.pritavex.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebviewActivityTest {

    private val site = PritavexConfig.DEFAULT_WEBVIEW_URL
    private val application get() = RuntimeEnvironment.getApplication() as PritavexApplication

    private fun start(url: String?) =
        Robolectric.buildActivity(WebviewActivity::class.java, WebviewActivity.getIntent(application, url)).setup()

    private fun WebviewActivity.webView() = findViewById<WebView>(R.id.webview)!!

    @Test
    fun launcherShowsTheSiteUnderTheToolbar() {
        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        val activity = Robolectric.buildActivity(WebviewActivity::class.java, launch).setup().get()

        // Setting the action bar title must change the layout's toolbar, showing that the toolbar
        // is the action bar.
        activity.supportActionBar!!.title = "action bar"
        assertEquals("action bar", activity.findViewById<Toolbar>(R.id.toolbar)!!.title)
        assertTrue(activity.webView().settings.javaScriptEnabled)
        // With no URL the activity loads the configured site itself.
        assertEquals(site, shadowOf(activity.webView()).lastLoadedUrl)
    }

    @Test
    fun firstStartWithUrlLoadsThatPage() {
        // A slug resolves against the site; a full URL is loaded unchanged.
        assertEquals(site + "news/12", shadowOf(start("news/12").get().webView()).lastLoadedUrl)
        assertEquals("https://example.org/page", shadowOf(start("https://example.org/page").get().webView()).lastLoadedUrl)
    }

    @Test
    fun newIntentLoadsTheNewUrl() {
        val controller = start("news")
        // Delivered to the running activity, which must load the new page in the same WebView.
        controller.newIntent(WebviewActivity.getIntent(application, "other"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(site + "other", shadowOf(controller.get().webView()).lastLoadedUrl)
    }

    @Test
    fun backAndUpGoBackInThePageHistoryThenLeave() {
        val activity = start(null).get()
        val webView = shadowOf(activity.webView())
        // Both the back press and the up arrow must go back once each while history remains.
        webView.setCanGoBack(true)
        activity.onBackPressed()
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertEquals(2, webView.goBackInvocations)
        assertFalse(activity.isFinishing)

        webView.setCanGoBack(false)
        // With no history left, up falls through to the usual back press, which finishes the
        // activity.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun messagesReachTheScreen() {
        val activity = start("news").get()
        val viewModel = (activity.supportFragmentManager.findFragmentById(R.id.container) as WebviewFragment).viewModel
        // The exception's message must show as the toast text.
        viewModel.handleErrorDefault(IllegalStateException("Something failed"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Something failed", ShadowToast.getTextOfLatestToast())

        // The redirect must bring the WebView back to the site's root.
        viewModel.redirectToLogin()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(site, shadowOf(activity.webView()).lastLoadedUrl)
    }
}
