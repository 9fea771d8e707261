package cz.pritavex.android.rest.provider

import com.skydoves.sandwich.ApiResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Each call is a form-encoded POST. Failures come back inside ApiResponse rather than being
 * thrown. Retrofit leaves a null device token out of the form body.
 */
interface AuthenticationService {

    @FormUrlEncoded
    @POST("signin.php")
    suspend fun confirmLogin(
        @Field("device_token") deviceToken: String?,
        @Field("user_public_token") userPublicToken: String,
        @Field("os_type") osType: String
    ): ApiResponse<Unit>

    @FormUrlEncoded
    @POST("signout.php")
    suspend fun confirmLogout(
        @Field("device_token") deviceToken: String?,
        @Field("user_public_token") userPublicToken: String,
        @Field("os_type") osType: String
    ): ApiResponse<Unit>

    /**
     * Posts to refresh-token.php, sending the notification token with the same device, user and OS
     * fields as sign-in.
     */
    @FormUrlEncoded
    @POST("refresh-token.php")
    suspend fun sendNotificationToken(
        @Field("notification_token") firebaseNotificationToken: String,
        @Field("device_token") deviceToken: String?,
        @Field("user_public_token") userPublicToken: String,
        @Field("os_type") osType: String
    ): ApiResponse<Unit>
}
