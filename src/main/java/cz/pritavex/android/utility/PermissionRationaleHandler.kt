/*
 * Supplies rationale texts for PermissionManager. The storage and camera permissions map to their
 * own string resources, and any other permission maps to a generic one.
 */
package cz.pritavex.android.utility

import android.Manifest
import android.view.View

import cz.pritavex.android.PritavexApplication
import cz.pritavex.android.R

import org.alfonz.utility.PermissionManager

class PermissionRationaleHandler : PermissionManager.RationaleHandler {

	// Overridden methods
	// ============================================================


	override fun getRationaleMessage(permission: String): String = PritavexApplication.context.getString(
		when (permission) {
			Manifest.permission.WRITE_EXTERNAL_STORAGE -> R.string.permission_write_external_storage
			Manifest.permission.CAMERA -> R.string.permission_camera
			Manifest.permission.READ_EXTERNAL_STORAGE -> R.string.permission_read_external_storage
			else -> R.string.permission_unknown
		}
	)


	override fun showRationale(rootView: View, rationaleMessage: String, confirmAction: PermissionManager.ConfirmAction) {
		// The confirm action runs at once, so the permission request goes on without the rationale
		// message ever being shown.
		confirmAction.run()
	}


}
