/*
 * Gives bottom-sheet dialog fragments a view binding tied to the view's lifetime, plus typed event
 * observation from a view model. onCreateView inflates the binding. onViewCreated can expand the
 * sheet, then calls the observeEvents hook, where subclasses register observeEvent listeners.
 * onDestroyView detaches those listeners, hides the keyboard and drops the binding.
 */
package cz.pritavex.android.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base dialog fragment
 */
abstract class BaseBindingBottomSheetDialogFragment<VM : BaseViewModel, B : ViewBinding>(
    private val inflate: (inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean) -> B,
) : BottomSheetDialogFragment() {

    abstract val viewModel: VM

    abstract val fragmentTag: String

    private var _binding: B? = null
    /**
     * Throws outside the span from onCreateView to the end of onDestroyView, because _binding is
     * null there.
     */
    val binding get() = _binding ?: throw IllegalStateException("${javaClass.simpleName} - ViewBinding cannot be accessed before onCreateView() or after onDestroyView.")

    open val openExpanded: Boolean = false

    /**
     * Throws if the dialog is null or is not a BottomSheetDialog.
     */
    val bottomSheetDialog get() = dialog as? BottomSheetDialog ?: throw IllegalStateException("dialog is available after onCreateDialog")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With skipCollapsed set, the expanded sheet does not stop at the collapsed height when
        // dragged down.
        if (openExpanded) {
            bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetDialog.behavior.skipCollapsed = true
        }
        observeEvents()
    }

    open fun observeEvents() = Unit

    /**
     * Observers are removed and the keyboard is hidden before super, while the view and its
     * lifecycle owner still exist. _binding is cleared last.
     */
    override fun onDestroyView() {
        viewModel.observeEvents.removeObservers(viewLifecycleOwner)
        hideKeyboard()
        super.onDestroyView()
        _binding = null
    }

    /**
     * Register listener for LiveData event(s)
     */
    inline fun <reified EVENT : Event<VM>> observeEvent(noinline observer: (event: EVENT) -> Unit) {
        // All events come through one LiveData. The reified check passes only instances of EVENT,
        // so observeEvent<TitleSubtitleLoadedEvent> skips every other type.
        viewModel.observeEvents.observeNonNull(viewLifecycleOwner) { if (it is EVENT) observer(it) }
    }

    fun show(fragmentManager: FragmentManager) = show(fragmentManager, fragmentTag)

    fun hideKeyboard() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
