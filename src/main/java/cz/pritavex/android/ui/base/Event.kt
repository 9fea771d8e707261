package cz.pritavex.android.ui.base

/**
 * An event that a view model sends to its screen. Covariant, so that an event of one view model is
 * an event of BaseViewModel too, and one typed to Nothing reaches every screen.
 */
abstract class Event<out VM : BaseViewModel>
