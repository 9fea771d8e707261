package cz.pritavex.android.ui.base

import androidx.databinding.ObservableInt

import cz.pritavex.android.manager.PreferencesManager
import cz.pritavex.android.utility.extApplySchedulers
import cz.pritavex.android.utility.extCatchHttpError

import io.reactivex.Single

import org.alfonz.utility.Logcat

import retrofit2.Response

abstract class BaseArchViewModel : BaseViewModel() {

    /**
     * 0 content, 1 loading, 2 offline.
     */
    val state = ObservableInt(0)

    val restRxManager = RestRxManager()

    /**
     * The signed-in user's session token, empty when there is none.
     */
    val sessionToken: String
        get() = PreferencesManager.sessionToken.orEmpty()

    fun handleErrorDefault(error: Throwable) {
        Logcat.e("Request failed: $error")
        showMessage(error.message ?: error.toString())
    }

    class RestRxManager {
        /**
         * A non-success response becomes an org.alfonz.rest.HttpException; the call runs on the io
         * scheduler and is observed on the main thread.
         */
        fun <T : Response<*>> setupRestSingleWithSchedulers(single: Single<T>, callType: String): Single<T> {
            Logcat.d("Call: $callType")
            return single.extCatchHttpError().extApplySchedulers()
        }
    }
}
