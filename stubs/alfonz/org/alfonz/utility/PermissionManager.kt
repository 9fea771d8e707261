// Stand-in for org.alfonz.utility.PermissionManager, which no registry serves: holds the handler that
// explains a permission; only the members that the app uses.
package org.alfonz.utility

import android.view.View

class PermissionManager(val rationaleHandler: RationaleHandler) {

    interface RationaleHandler {
        fun getRationaleMessage(permission: String): String

        fun showRationale(rootView: View, rationaleMessage: String, confirmAction: ConfirmAction)
    }

    fun interface ConfirmAction {
        fun run()
    }
}
