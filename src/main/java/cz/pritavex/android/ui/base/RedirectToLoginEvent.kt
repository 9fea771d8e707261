package cz.pritavex.android.ui.base

/**
 * Asks the screen to show the sign-in page.
 */
class RedirectToLoginEvent : Event<Nothing>()
