/*
 * Tests the base bottom-sheet fragment and the single-delivery LiveData under Robolectric. A
 * minimal Sheet over an empty FrameLayout is shown in a real activity and must get a message from
 * its view model; the second test drives the LiveData with a hand-made resumed lifecycle owner.
 */
package cz.pritavex.android.ui.base

import android.os.Looper
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import cz.pritavex.android.ui.base.livedata.SingleLiveEventWithMultipleObservers
import cz.pritavex.android.ui.webview.WebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class SheetViewModel : BaseViewModel() {
    /**
     * Lets the test call showMessage; the test expects it to arrive as a ToastEvent carrying the
     * text.
     */
    fun say(message: String) = showMessage(message)
}

class Sheet : BaseBindingBottomSheetDialogFragment<SheetViewModel, ViewBinding>({ inflater, _, _ ->
    val root = FrameLayout(inflater.context)
    /**
     * ViewBinding has a single method, so a lambda returning the frame serves as one.
     */
    ViewBinding { root }
}) {
    override val viewModel = SheetViewModel()
    override val fragmentTag = "sheet"
    override val openExpanded = true
    val messages = mutableListOf<String?>()

    override fun observeEvents() {
        // Should not fire here; the test expects no login entry in the list.
        observeEvent<RedirectToLoginEvent> { messages.add("login") }
        observeEvent<ToastEvent> { messages.add(it.message) }
    }
}

@RunWith(RobolectricTestRunner::class)
class BaseClassesTest {

    @Test
    fun bottomSheetShowsExpandedUnderItsTagAndGetsItsEvents() {
        val activity = Robolectric.buildActivity(WebviewActivity::class.java).setup().get()
        val sheet = Sheet()
        sheet.show(activity.supportFragmentManager)
        // Runs the posted fragment transaction and the dialog's showing on the main looper.
        shadowOf(Looper.getMainLooper()).idle()

        assertSame(sheet, activity.supportFragmentManager.findFragmentByTag("sheet"))
        // openExpanded must open the sheet expanded with the collapsed state skipped.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.bottomSheetDialog.behavior.state)
        assertTrue(sheet.bottomSheetDialog.behavior.skipCollapsed)
        sheet.viewModel.say("Saved")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Saved"), sheet.messages)
    }

    @Test
    fun singleLiveEventDeliversEachValueOnceToEachObserver() {
        val owner = object : LifecycleOwner {
            // Resumed from the start, so observers are active at once and each setValue delivers
            // synchronously.
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override fun getLifecycle() = registry
        }
        val events = SingleLiveEventWithMultipleObservers<String>()
        val first = mutableListOf<String>()
        val second = mutableListOf<String>()
        events.observeNonNull(owner) { first.add(it) }
        events.observeNonNull(owner) { second.add(it) }

        events.value = "a"
        // A null value reaches neither list.
        events.value = null
        assertEquals(listOf("a"), first)
        assertEquals(listOf("a"), second)

        val late = mutableListOf<String>()
        events.value = "b"
        // Registered after b was set: LiveData hands b to the new observer, but its wrapper is not
        // pending, so nothing arrives.
        events.observeNonNull(owner) { late.add(it) }
        assertEquals(listOf<String>(), late)
        events.value = "c"
        assertEquals(listOf("a", "b", "c"), first)
        assertEquals(listOf("c"), late)
    }
}
