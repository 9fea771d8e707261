/*
 * Observes a LiveData but calls the callback only for non-null values, so nulls are dropped.
 */
@file:JvmName("BaseViewModelKt")

package cz.pritavex.android.ui.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

fun <T> LiveData<T>.observeNonNull(lifecycleOwner: LifecycleOwner, callback: (data: T) -> Unit) {
    observe(lifecycleOwner) { it?.let { callback(it) } }
}
