/*
 * Creates one Retrofit implementation of AuthenticationService from the shared client and names
 * the confirm-login call.
 */
package cz.pritavex.android.rest.provider

import cz.pritavex.android.rest.RetrofitClient

object AuthenticationProvider {

    const val CALL_CONFIRM_LOGIN = "confirm_login"

    val service: AuthenticationService = RetrofitClient.retrofit.create(AuthenticationService::class.java)
}
