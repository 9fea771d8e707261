/*
 * Marks whether a screen shows its content or an offline state.
 */
package cz.pritavex.android.ui.base

enum class State {
    CONTENT,
    OFFLINE
}
