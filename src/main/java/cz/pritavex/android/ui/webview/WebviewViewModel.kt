package cz.pritavex.android.ui.webview

import android.webkit.CookieManager
import android.webkit.WebResourceRequest

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

import cz.pritavex.android.PritavexApplication
import cz.pritavex.android.PritavexConfig
import cz.pritavex.android.R
import cz.pritavex.android.manager.PreferencesManager
import cz.pritavex.android.rest.RetrofitClient
import cz.pritavex.android.rest.provider.AuthenticationProvider
import cz.pritavex.android.ui.base.BaseArchViewModel
import cz.pritavex.android.ui.base.TitleSubtitleLoadedEvent
import cz.pritavex.android.utility.CommonUtility
import cz.pritavex.android.utility.InstallationId
import cz.pritavex.android.utility.PermissionRationaleHandler
import cz.pritavex.android.utility.extGetString

import io.reactivex.Single

import java.io.IOException
import java.util.Locale

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.alfonz.rest.HttpException
import org.alfonz.utility.Logcat
import org.alfonz.utility.PermissionManager
import org.apache.commons.text.StringEscapeUtils
import org.jsoup.Jsoup

class WebviewViewModel(
    val urlHardlink: String?
) : BaseArchViewModel() {

  /**
   * While non-null, the next matching page load sends this request once. Both a failed call and an
   * x-signed-in response set it back to null.
   */
  @Volatile
  var retrofitLoginRequest: Request.Builder? = null

  val permissionManager = PermissionManager(
      PermissionRationaleHandler()
  )

  //region native webview handling


  fun handleIntercept(request: WebResourceRequest): Request.Builder {
    Logcat.d("Method: ${request.method}")

    // OkHttp's method() throws for POST and similar methods given a null body, and for GET given a
    // body. WebResourceRequest does not expose the original body, so non-GET requests get an empty
    // form-encoded body.
    return Request.Builder()
        .url(request.url.toString())
        .method(request.method, if (request.method != "GET") "".toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull()) else null)
        .headers(request.requestHeaders.toHeaders())
  }

  fun postLoginAfterPageLoaded(url: String) {
    Logcat.w("URL: $url")
    // Only this exact URL triggers logout. The early return keeps a logout page from also sending
    // the login request.
    if (url == PritavexConfig.DEFAULT_WEBVIEW_URL + "?lo=1") {
      confirmLogout()
      return
    }
    // login string validation
    if (url.contains(PritavexConfig.DEFAULT_WEBVIEW_URL) && retrofitLoginRequest != null) {
      // cookie string validation
      val checkCookies = CookieManager.getInstance().getCookie(PritavexConfig.DEFAULT_WEBVIEW_URL)
      // A null or empty cookie string sets no Cookie header; a set one replaces the last load's.
      if (checkCookies != null && checkCookies.isNotEmpty()) {
        retrofitLoginRequest?.header("Cookie", checkCookies)
      }

      // our retrofit request might be created
      retrofitLoginRequest?.let {
        it.build().let { request ->
          Logcat.e("Cookies present: ${!checkCookies.isNullOrEmpty()}")
          // The callbacks run on an OkHttp worker thread after this method has returned.
          RetrofitClient.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
              Logcat.d("Call failed")
              retrofitLoginRequest = null
            }

            override fun onResponse(call: Call, response: Response) {
              Logcat.d("Call success")

              for (name in response.headers.names()) {
                Logcat.e("Header: $name")
                // Locale.ROOT keeps the comparison case-insensitive without locale-specific
                // lowercasing rules.
                when (name.lowercase(Locale.ROOT)) {
                  "x-signed-in" -> {
                    // login success - we got session token
                    // prevents additional request
                    retrofitLoginRequest = null
                    // immediately store session token
                    if (PreferencesManager.sessionToken == null) {
                      // An already stored token is kept. Only a missing one is taken from the
                      // response.
                      PreferencesManager.sessionToken = response.header(name)
                    }
                    // Not everything was setup correctly yet. Lets try again.
                    if (!PreferencesManager.sessionTokenSentAfterLogin)
                      // This repeats for each x-signed-in response until
                      // sessionTokenSentAfterLogin is set in storeNotificationToken.
                      confirmLogin()
                  }
                }
              }
              response.close()
            }
          })
        }
      }
    }
  }

  //endregion

  //region rest

  /**
   * Confirms login. This is to let backend know, that we have indeed managed to login via WebView and Pritavex api.
   */
  fun confirmLogin() {
    if (!CommonUtility.isOnline(PritavexApplication.context)) {
      state.set(2)
      return
    }
    val callConfirmLogin: Single<retrofit2.Response<Void>> = AuthenticationProvider.service.confirmLogin(
        InstallationId.installationId(PritavexApplication.context),
        sessionToken,
        "android")

    restRxManager
        .setupRestSingleWithSchedulers(
            callConfirmLogin,
            AuthenticationProvider.CALL_CONFIRM_LOGIN)
        .subscribe(
            { response: retrofit2.Response<Void> ->
              // Store the notification token for the user, fetching it from Firebase if it is not in preferences.
              storeOrFetchNotificationToken()
            },
            { error: Throwable ->
              if (error is HttpException) {
                // HTTP errors are not handled here
              } else {
                handleErrorDefault(error)
              }
            }
        )
  }

  /**
   * If the Firebase task fails or yields null, storeNotificationToken is never called, and
   * sessionTokenSentAfterLogin stays false.
   */
  private fun storeOrFetchNotificationToken() {
    val notificationToken = PreferencesManager.notificationToken
    if (notificationToken == null) {
      FirebaseMessaging.getInstance().token
          .addOnCompleteListener { task: Task<String> ->
            if (task.isSuccessful) {
              task.result?.let {
                storeNotificationToken(it)
              }
            }
          }
    } else {
      storeNotificationToken(notificationToken)
    }
  }

  /**
   * If has not been yet set, store Firebase token in our table on backend.
   * @param firebaseToken Firebase messaging token
   */
  private fun storeNotificationToken(firebaseToken: String?) {
    Logcat.d(" about to send after login NOTIFICATION token: $firebaseToken")

    if (!PreferencesManager.notificationTokenSentAfterLogin) {
      // send it to the server and remember that it was sent
      firebaseToken?.let {
        CommonUtility.sendNotificationRegistrationToServer(it)
        // The flag is set only when a non-null token was actually sent.
        PreferencesManager.notificationTokenSentAfterLogin = true
      }
    }

    // Set whenever this runs, even if the token was null or had already been sent.
    PreferencesManager.sessionTokenSentAfterLogin = true
  }

  private fun confirmLogout() {
    if (!CommonUtility.isOnline(PritavexApplication.context)) {
      state.set(2)
      return
    }

    val callConfirmLogout: Single<retrofit2.Response<Void>> = AuthenticationProvider.service.confirmLogout(
        InstallationId.installationId(PritavexApplication.context),
        sessionToken,
        "android")
    restRxManager
        .setupRestSingleWithSchedulers(
            callConfirmLogout,
            AuthenticationProvider.CALL_CONFIRM_LOGIN)
        .subscribe({ response: retrofit2.Response<Void> ->
          Logcat.e("Logged out and noticed the server! ")

          // clear our shared prefs
          PreferencesManager.clearPreferences()

          CommonUtility.clearNotificationTokens()
        }) { error: Throwable ->
          if (error is HttpException) {
            // HTTP errors are not handled here
          } else {
            handleErrorDefault(error)
          }

          Logcat.e("Logout notice to server failed! ")
        }
  }

  //endregion

  //region tools / helpers

  /**
   * Sends the title and subtitle of a loaded page's HTML (JSON-escaped, as evaluateJavascript gives it) to the screen.
   */
  fun loadTitleAndSubtitle(html: String) {
    val (title, subtitle) = parseTitleAndSubtitle(html)
    sendEvent(TitleSubtitleLoadedEvent(title, subtitle))
  }

  fun parseTitleAndSubtitle(html: String): Pair<String, String> {
    // The input is a JSON-escaped string, so it is unescaped before parsing. For example, the
    // input \"A\" becomes "A".
    val parsedHtml = Jsoup.parse(StringEscapeUtils.unescapeJson(html))
    return parsedHtml?.let {

      val appTitleElement = it.getElementById("app-title")
      val appSubtitleElement = it.getElementById("app-subtitle")

      // html() returns inner HTML with entities encoded, so "A &amp; B" is turned back into "A &
      // B". A missing element gives "".
      val appTitle = appTitleElement?.let { element -> StringEscapeUtils.UNESCAPE_HTML4.translate(element.html()) }.orEmpty()
      Logcat.e("app-title: $appTitle")
      val appSubtitle = appSubtitleElement?.let { element -> StringEscapeUtils.UNESCAPE_HTML4.translate(element.html()) }.orEmpty()
      Logcat.e("app-subtitle: $appSubtitle")
      Pair(appTitle, appSubtitle)
    } ?: Pair(R.string.app_name.extGetString(), "")
  }
  //endregion

  //region factory class ========================================================================
  class Factory(private val urlHardlink: String?) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      // modelClass is ignored. This factory always builds a WebviewViewModel, so the cast holds
      // only when one is requested.
      return WebviewViewModel(urlHardlink) as T
    }
  }
  //endregion
}
