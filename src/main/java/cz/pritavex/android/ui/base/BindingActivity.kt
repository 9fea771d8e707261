/*
 * Lets an activity expose its view binding as a settable property.
 */
package cz.pritavex.android.ui.base

import androidx.viewbinding.ViewBinding

interface BindingActivity<T : ViewBinding> {
    var binding: T
}
