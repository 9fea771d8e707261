package cz.pritavex.android.ui.base

import androidx.annotation.StringRes

/**
 * A message to show as a toast, from a string resource or as text.
 */
class ToastEvent private constructor(val messageRes: Int, val message: String?) : Event<Nothing>() {

    constructor(@StringRes messageRes: Int) : this(messageRes, null)

    constructor(message: String) : this(0, message)
}
