/*
 * Holds one OkHttp client and one Retrofit built on it, whose relative endpoints resolve against
 * the configured site URL and whose calls may return RxJava 2 types; the response handler tells
 * success apart and wraps a failed response in HttpException.
 */
package cz.pritavex.android.rest

import cz.pritavex.android.PritavexConfig

import okhttp3.OkHttpClient

import org.alfonz.rest.HttpException

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object RetrofitClient {

    val okHttpClient: OkHttpClient = OkHttpClient()

    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(PritavexConfig.DEFAULT_WEBVIEW_URL)
        .client(okHttpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    val restResponseHandler = RestResponseHandler()

    class RestResponseHandler {
        fun isSuccess(response: Response<*>): Boolean = response.isSuccessful

        fun createHttpException(response: Response<*>): HttpException = HttpException(response)
    }
}
