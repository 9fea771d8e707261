package cz.pritavex.android.utility

import android.content.Context
import android.net.ConnectivityManager

import com.google.firebase.messaging.FirebaseMessaging

import cz.pritavex.android.PritavexApplication
import cz.pritavex.android.manager.PreferencesManager
import cz.pritavex.android.rest.provider.AuthenticationProvider

import org.alfonz.utility.Logcat

object CommonUtility {

	fun isOnline(context: Context): Boolean {
		val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		return connectivityManager.activeNetworkInfo?.isConnected == true
	}


	/**
	 * Keeps the notification token and posts it to refresh-token.php for this device and the signed-in user.
	 */
	fun sendNotificationRegistrationToServer(token: String) {
		PreferencesManager.notificationToken = token
		AuthenticationProvider.service.sendNotificationToken(
			token,
			InstallationId.installationId(PritavexApplication.context),
			PreferencesManager.sessionToken.orEmpty(),
			"android")
			.extCatchHttpError()
			.extApplySchedulers()
			.subscribe(
				{ Logcat.d("Notification token sent") },
				{ error -> Logcat.e("Notification token not sent: $error") })
	}


	/**
	 * Deletes the Firebase messaging token; the stored tokens are cleared with the preferences.
	 */
	fun clearNotificationTokens() {
		FirebaseMessaging.getInstance().deleteToken()
	}
}
