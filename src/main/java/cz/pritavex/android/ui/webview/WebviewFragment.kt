/*
 * Shows the site in a WebView with JavaScript on and ties page loading to the view model. On view
 * creation it loads a page chosen from the fragment argument; the WebView client hands each
 * main-frame request to the view model, shows the toolbar loader while a page loads, and after
 * each load lets the view model post sign-in data and parse the page's HTML for the toolbar.
 * View-model events update the toolbar, show toasts or reload the site's root, and back presses
 * walk the page history first.
 */
package cz.pritavex.android.ui.webview

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import cz.pritavex.android.PritavexConfig
import cz.pritavex.android.databinding.FragmentWebviewBinding
import cz.pritavex.android.ui.base.BaseFragment
import cz.pritavex.android.ui.base.RedirectToLoginEvent
import cz.pritavex.android.ui.base.ToastEvent
import cz.pritavex.android.ui.base.TitleSubtitleLoadedEvent

import java.net.URI

/**
 * The site in a WebView.
 */
class WebviewFragment : BaseFragment<WebviewViewModel, FragmentWebviewBinding>(FragmentWebviewBinding::inflate) {

    override val viewModel: WebviewViewModel by lazy {
        // The Factory gets the argument passed to newInstance, or null when no fragment arguments
        // exist.
        ViewModelProvider(this, WebviewViewModel.Factory(arguments?.getString(ARGUMENT_URL_HARDLINK_OR_NOTIFICATION_URL)))
            .get(WebviewViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.webview.settings.javaScriptEnabled = true
        binding.webview.webViewClient = object : WebViewClient() {
            // Called off the main thread for every resource; only main-frame requests are kept, so
            // images and scripts never replace the page request.
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                // Kept for replaying with the page's cookies once it has loaded; the WebView loads the page itself.
                if (request.isForMainFrame) viewModel.retrofitLoginRequest = viewModel.handleIntercept(request)
                return null
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                (activity as? WebviewActivity)?.setToolbarLoaderVisibility(true)
            }

            override fun onPageFinished(view: WebView, url: String) {
                (activity as? WebviewActivity)?.setToolbarLoaderVisibility(false)
                viewModel.postLoginAfterPageLoaded(url)
                // The callback gets the HTML as a JSON string literal, quotes and escapes
                // included, and passes it on unchanged.
                view.evaluateJavascript("document.documentElement.outerHTML") { viewModel.loadTitleAndSubtitle(it) }
            }
        }
        // Runs on every view creation, so each new view loads the argument's page again.
        binding.webview.loadUrl(pageUrl(viewModel.urlHardlink))
    }

    override fun observeEvents() {
        observeEvent<TitleSubtitleLoadedEvent> { (activity as? WebviewActivity)?.setToolbarTitleAndSubtitle(it.title, it.subtitle) }
        observeEvent<ToastEvent> { Toast.makeText(requireContext(), it.message ?: getString(it.messageRes), Toast.LENGTH_SHORT).show() }
        // The site shows its sign-in page.
        observeEvent<RedirectToLoginEvent> { binding.webview.loadUrl(PritavexConfig.DEFAULT_WEBVIEW_URL) }
    }

    /**
     * Goes back in the page history while it can.
     */
    override fun onBackPressed(): Boolean {
        // False hands the press back to the activity, which then handles it as usual.
        if (!binding.webview.canGoBack()) return false
        binding.webview.goBack()
        return true
    }

    companion object {
        private const val ARGUMENT_URL_HARDLINK_OR_NOTIFICATION_URL = "url_hardlink_or_notification_url"

        fun newInstance(urlHardlinkOrNotificationUrl: String? = null) = WebviewFragment().apply {
            arguments = Bundle().apply { putString(ARGUMENT_URL_HARDLINK_OR_NOTIFICATION_URL, urlHardlinkOrNotificationUrl) }
        }

        /**
         * A hardlink slug becomes a page of the site, a full URL stays as it is, and no URL gives the site.
         */
        private fun pageUrl(urlHardlinkOrNotificationUrl: String?): String =
            urlHardlinkOrNotificationUrl?.let { URI(PritavexConfig.DEFAULT_WEBVIEW_URL).resolve(it).toString() }
                ?: PritavexConfig.DEFAULT_WEBVIEW_URL
    }
}
