/*
 * Base for view models that gives fragments a one-off event stream and a screen State, and runs
 * coroutines in viewModelScope. Subclasses call sendEvent or showMessage, which post onto events.
 * Fragments read those events through observeEvents. onCleared detaches any observers kept in the
 * observers map.
 */
package cz.pritavex.android.ui.base

import androidx.annotation.StringRes
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.pritavex.android.ui.base.livedata.SingleLiveEventWithMultipleObservers
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent

abstract class BaseViewModel():
    ViewModel(), CoroutineScopeOwner, DefaultLifecycleObserver, KoinComponent {

    override val coroutineScope: CoroutineScope
        get() = viewModelScope

    val coroutineContext
        get() = viewModelScope.coroutineContext

    private val events: SingleLiveEventWithMultipleObservers<Event<BaseViewModel>> =
        SingleLiveEventWithMultipleObservers()

    /**
     * Each key is an observer and its value is the LiveData it is attached to, so removeObservers
     * can detach each pair.
     */
    private val observers: MutableMap<Observer<Any>, LiveData<Any>> = mutableMapOf()

    val observeEvents: SingleLiveEventWithMultipleObservers<Event<BaseViewModel>>
        get() = events

    /**
     * Starts at CONTENT; OFFLINE is the only other value.
     */
    val stateLD: MutableLiveData<State> = MutableLiveData(State.CONTENT)

    override fun onCleared() {
        removeObservers()
        super.onCleared()
    }

    /**
     * Post [event] to the observers of [observeEvents]
     */
    protected fun sendEvent(event: Event<BaseViewModel>) {
        events.postValue(event)
    }

    /**
     * Detach all registered observers from their LiveData
     */
    private fun removeObservers() {
        // Detaches every observer before clearing the map, so no LiveData keeps a reference to
        // this view model.
        observers.forEach { it.value.removeObserver(it.key) }
        observers.clear()
    }

    /**
     * Show toast message
     */
    protected fun showMessage(@StringRes messageRes: Int) {
        sendEvent(ToastEvent(messageRes))
    }

    /**
     * Show toast message if [message] is not null
     */
    protected fun showMessage(message: String?) {
        // A null message sends nothing, so callers can pass optional text directly.
        message?.also {
            sendEvent(ToastEvent(it))
        }
    }

    fun redirectToLogin() {
        sendEvent(RedirectToLoginEvent())
    }
}
