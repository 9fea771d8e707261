package cz.pritavex.android.ui.webview

import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import org.robolectric.RuntimeEnvironment
import cz.pritavex.android.PritavexApplication
import cz.pritavex.android.PritavexConfig
import cz.pritavex.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebviewActivityTest {

    @Test
    fun launcherShowsTheSiteUnderTheToolbar() {
        val application = RuntimeEnvironment.getApplication() as PritavexApplication
        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        val activity = Robolectric.buildActivity(WebviewActivity::class.java, launch).setup().get()

        activity.supportActionBar!!.title = "action bar"
        assertEquals("action bar", activity.findViewById<Toolbar>(R.id.toolbar).title)
        val webView = activity.findViewById<WebView>(R.id.webview)
        assertTrue(webView.settings.javaScriptEnabled)
        assertEquals(PritavexConfig.DEFAULT_WEBVIEW_URL, shadowOf(webView).lastLoadedUrl)
    }
}
