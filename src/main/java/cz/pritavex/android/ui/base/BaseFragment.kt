/*
 * Gives full-screen fragments the same binding lifetime and event observation as the bottom-sheet
 * base, without any sheet handling. The binding lives from onCreateView to onDestroyView.
 * Subclasses register observeEvent listeners in the observeEvents hook, which onViewCreated calls.
 * onDestroyView removes those listeners before the view goes away.
 */
package cz.pritavex.android.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

abstract class BaseFragment<VM : BaseViewModel, B : ViewBinding>(
    private val inflate: (inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean) -> B,
) : Fragment() {

    abstract val viewModel: VM

    private var _binding: B? = null
    val binding: B get() = _binding ?: throw IllegalStateException("${javaClass.simpleName} - ViewBinding cannot be accessed before onCreateView() or after onDestroyView.")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeEvents()
    }

    open fun observeEvents() = Unit

    /**
     * Detaching observers and hiding the keyboard happen before super, so viewLifecycleOwner and
     * the window token are still valid.
     */
    override fun onDestroyView() {
        viewModel.observeEvents.removeObservers(viewLifecycleOwner)
        hideKeyboard()
        super.onDestroyView()
        _binding = null
    }

    fun hideKeyboard() {
        // requireContext throws once the fragment is detached. A missing view gives a null token.
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Register listener for LiveData event(s)
     */
    inline fun <reified EVENT: Event<VM>> observeEvent(noinline observer: (event: EVENT) -> Unit) {
        // This binds to viewLifecycleOwner, so it must run after the view exists, which is why
        // registration belongs in observeEvents.
        viewModel.observeEvents.observeNonNull(viewLifecycleOwner) { if (it is EVENT) observer(it) }
    }

    /**
     * @return true if the fragment handled the back press itself
     */
    open fun onBackPressed(): Boolean = false
}
