package cz.pritavex.android.rest.provider

import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Each call is a form-encoded POST. Failures come back as a non-success Response rather than
 * being thrown. Retrofit leaves a null device token out of the form body.
 */
interface AuthenticationService {

    @FormUrlEncoded
    @POST("signin.php")
    fun confirmLogin(
        @Field("device_token") deviceToken: String?,
        @Field("user_public_token") userPublicToken: String,
        @Field("os_type") osType: String
    ): Single<Response<Void>>

    @FormUrlEncoded
    @POST("signout.php")
    fun confirmLogout(
        @Field("device_token") deviceToken: String?,
        @Field("user_public_token") userPublicToken: String,
        @Field("os_type") osType: String
    ): Single<Response<Void>>

    /**
     * Posts to refresh-token.php, sending the notification token with the same device, user and OS
     * fields as sign-in.
     */
    @FormUrlEncoded
    @POST("refresh-token.php")
    fun sendNotificationToken(
        @Field("notification_token") firebaseNotificationToken: String,
        @Field("device_token") deviceToken: String?,
        @Field("user_public_token") userPublicToken: String,
        @Field("os_type") osType: String
    ): Single<Response<Void>>
}
