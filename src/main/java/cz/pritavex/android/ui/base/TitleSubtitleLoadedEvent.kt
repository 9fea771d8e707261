/*
 * Event typed for WebviewViewModel, holding an optional title and subtitle.
 */
package cz.pritavex.android.ui.base

import cz.pritavex.android.ui.webview.WebviewViewModel

data class TitleSubtitleLoadedEvent(
    val title: String?,
    val subtitle: String?
) : Event<WebviewViewModel>()
