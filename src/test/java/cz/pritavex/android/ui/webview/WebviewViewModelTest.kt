/*
 * Checks that the title and subtitle parser reads the app-title and app-subtitle elements out of
 * JSON-quoted HTML, decodes entities and falls back to empty strings.
 */
package cz.pritavex.android.ui.webview

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebviewViewModelTest {

    @Test
    fun parseTitleAndSubtitle() {
        val viewModel = WebviewViewModel(null)
        assertEquals(Pair("A & B", "<Ann>"), viewModel.parseTitleAndSubtitle(
            "\"<h1 id=\\\"app-title\\\">A &amp; B</h1><p id=\\\"app-subtitle\\\">&lt;Ann&gt;</p>\""))
        assertEquals(Pair("Title", ""), viewModel.parseTitleAndSubtitle("\"<h1 id=\\\"app-title\\\">Title</h1>\""))
        // Without an app-title element both parts come back empty.
        assertEquals(Pair("", ""), viewModel.parseTitleAndSubtitle("\"<p>no title</p>\""))
    }
}
