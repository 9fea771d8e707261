/*
 * Kotlin extensions that wrap RxJava streams of Retrofit responses and look up Android resources
 * through the static PritavexApplication.context. Responses pass through extCatchHttpError, which
 * turns any response that the shared rest handler rejects into an error signal, and
 * extApplySchedulers adds the scheduler transformers from SchedulersUtility. The resource helpers
 * read the application context directly, so that context must be set before any of them is called.
 */
package cz.pritavex.android.utility

import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.databinding.ObservableInt

import cz.pritavex.android.PritavexApplication
import cz.pritavex.android.rest.RetrofitClient

import io.reactivex.Flowable
import io.reactivex.Single

import org.alfonz.rx.utility.SchedulersUtility

import retrofit2.Response

// Rx
// ============================================================


// state: 1 while the request is running (if showProgress), 0 once it has finished
fun <T> Single<T>.extWithStateListener(state: ObservableInt, showProgress: Boolean = true): Single<T> =
	doOnSubscribe { if (showProgress) state.set(1) }
		.doFinally { state.set(0) }


/**
 * Each response is checked by the shared handler, and a rejected one becomes an error built by
 * that handler, which ends the Single instead of emitting the response.
 */
fun <T : Response<*>> Single<T>.extCatchHttpError(): Single<T> =
	flatMap {
		when {
			RetrofitClient.restResponseHandler.isSuccess(it) -> Single.just(it)
			else -> Single.error(RetrofitClient.restResponseHandler.createHttpException(it))
		}
	}


/**
 * The same check runs for each Flowable item; the first rejected response errors the whole stream,
 * so responses after it are never delivered.
 */
fun <T : Response<*>> Flowable<T>.extCatchHttpError(): Flowable<T> =
	flatMap {
		when {
			RetrofitClient.restResponseHandler.isSuccess(it) -> Flowable.just(it)
			else -> Flowable.error(RetrofitClient.restResponseHandler.createHttpException(it))
		}
	}


fun <T> Single<T>.extApplySchedulers(): Single<T> = compose(SchedulersUtility.applySingleSchedulers())


fun <T> Flowable<T>.extApplySchedulers(): Flowable<T> = compose(SchedulersUtility.applyFlowableSchedulers())


// Collection
// ============================================================


// Removes every element matching the predicate, using the collection's iterator
fun <T> MutableCollection<T>.removeIfCompat(predicate: (T) -> Boolean) =
	iterator().let {
		// Removal goes through the iterator, so the collection changes without a
		// ConcurrentModificationException; an empty collection leaves the loop at once.
		while (it.hasNext()) {
			if (predicate(it.next()))
				it.remove()
		}
	}


// Context
// ============================================================


fun Int.extGetString(): String = PritavexApplication.context.getString(this)


/**
 * The arguments fill the format placeholders of the string resource.
 */
fun Int.extGetString(vararg arguments: Any): String = PritavexApplication.context.getString(this, *arguments)


fun Int.extGetDrawable(): Drawable = PritavexApplication.context.resources.getDrawable(this)


fun Int.extGetColor() = ContextCompat.getColor(PritavexApplication.context, this)


/**
 * The quantity picks the plural form, and the arguments fill its placeholders.
 */
fun Int.extGetPlurals(quantity: Int, vararg arguments: Any): String = PritavexApplication.context.resources.getQuantityString(this, quantity, *arguments)
