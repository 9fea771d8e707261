/*
 * Keeps the session and notification tokens, and a flag per token for whether it was sent after
 * sign-in, in a private shared preferences file. Properties read and write straight through,
 * setters with an asynchronous apply, and any access needs the application context to be set.
 */
package cz.pritavex.android.manager

import android.content.Context
import android.content.SharedPreferences

import cz.pritavex.android.PritavexApplication

object PreferencesManager {

    private const val PREFERENCES_NAME = "pritavex"
    private const val SESSION_TOKEN = "session_token"
    private const val SESSION_TOKEN_SENT_AFTER_LOGIN = "session_token_sent_after_login"
    private const val NOTIFICATION_TOKEN = "notification_token"
    private const val NOTIFICATION_TOKEN_SENT_AFTER_LOGIN = "notification_token_sent_after_login"

    /**
     * Fetched again on every access, so nothing is read until a property is used.
     */
    private val preferences: SharedPreferences
        get() = PritavexApplication.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Setting null removes the key, so the getter gives null again.
     */
    var sessionToken: String?
        get() = preferences.getString(SESSION_TOKEN, null)
        set(value) = preferences.edit().putString(SESSION_TOKEN, value).apply()

    var sessionTokenSentAfterLogin: Boolean
        get() = preferences.getBoolean(SESSION_TOKEN_SENT_AFTER_LOGIN, false)
        set(value) = preferences.edit().putBoolean(SESSION_TOKEN_SENT_AFTER_LOGIN, value).apply()

    var notificationToken: String?
        get() = preferences.getString(NOTIFICATION_TOKEN, null)
        set(value) = preferences.edit().putString(NOTIFICATION_TOKEN, value).apply()

    var notificationTokenSentAfterLogin: Boolean
        get() = preferences.getBoolean(NOTIFICATION_TOKEN_SENT_AFTER_LOGIN, false)
        set(value) = preferences.edit().putBoolean(NOTIFICATION_TOKEN_SENT_AFTER_LOGIN, value).apply()

    /**
     * Removes every key in the file, tokens and flags alike.
     */
    fun clearPreferences() {
        preferences.edit().clear().apply()
    }
}
