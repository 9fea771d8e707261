/*
 * Tests LinearDividerItemDecoration under Robolectric on a real RecyclerView that holds three
 * 20-pixel items in a 200-by-200 box. Most tests read the space the decoration reserves around
 * each child or the rectangles its divider draws. The divider is a drawable of intrinsic size 10
 * by 2 that records its bounds in drawn instead of painting, so a test must clear drawn between
 * two draws. The other tests read the private divider through reflection and check that a
 * non-linear layout manager is refused.
 */
package cz.pritavex.android.widget

import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.content.ContextWrapper
import android.content.res.Resources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cz.pritavex.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LinearDividerItemDecorationTest {

    private val context = RuntimeEnvironment.getApplication()
    private val drawn = mutableListOf<Rect>()
    /**
     * The 2-pixel height becomes the offset in a vertical list and the 10-pixel width the offset
     * in a horizontal one, as the expected values below show.
     */
    private val divider = object : GradientDrawable() {
        override fun draw(canvas: Canvas) { drawn.add(Rect(bounds)) }
    }.apply { setSize(10, 2) }

    /** A laid-out list of three 20-pixel items. */
    private fun list(orientation: Int, decoration: LinearDividerItemDecoration? = null) = RecyclerView(context).apply {
        // The decoration is added before layout, so its offsets move the items: item 1 starts at
        // 22 and item 2 at 44 instead of 20 and 40.
        decoration?.let { addItemDecoration(it) }
        layoutManager = LinearLayoutManager(context, orientation, false)
        adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 3
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(context).apply { layoutParams = RecyclerView.LayoutParams(20, 20) }) {}
        }
        // Without this measure and layout the list has no children, and offsets would return an
        // empty list.
        measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        layout(0, 0, 200, 200)
    }

    private fun offsets(decoration: LinearDividerItemDecoration, list: RecyclerView) = (0 until list.childCount).map {
        Rect().also { rect -> decoration.getItemOffsets(rect, list.getChildAt(it), list, RecyclerView.State()) }
    }

    @Test
    fun offsetsLeadEachItemButTheFirst() {
        // The first item gets an empty Rect; every later item gets the divider's size above it, or
        // to its left in a horizontal list.
        assertEquals(listOf(Rect(), Rect(0, 2, 0, 0), Rect(0, 2, 0, 0)), offsets(LinearDividerItemDecoration(divider), list(RecyclerView.VERTICAL)))
        assertEquals(listOf(Rect(), Rect(10, 0, 0, 0), Rect(10, 0, 0, 0)), offsets(LinearDividerItemDecoration(divider), list(RecyclerView.HORIZONTAL)))
        // The theme is newly created with nothing applied to it, and with it the decoration
        // reserves no space in either constructor form.
        val noTheme = object : ContextWrapper(context) {
            val empty: Resources.Theme = resources.newTheme()
            override fun getTheme() = empty
        }
        val noDivider = LinearDividerItemDecoration(noTheme, null)
        assertEquals(List(3) { Rect() }, offsets(noDivider, list(RecyclerView.VERTICAL)))
        assertEquals(List(3) { Rect() }, offsets(LinearDividerItemDecoration(noTheme, null, true), list(RecyclerView.VERTICAL)))
    }

    @Test
    fun drawsBetweenItemsAndOptionallyFirstAndLast() {
        list(RecyclerView.VERTICAL, LinearDividerItemDecoration(divider)).draw(Canvas())
        // Each divider fills the gap after an item and spans the full 200-pixel width: 20..22
        // after item 0 and 42..44 after item 1, with none after the last.
        assertEquals(listOf(Rect(0, 20, 200, 22), Rect(0, 42, 200, 44)), drawn)
        drawn.clear()
        list(RecyclerView.VERTICAL, LinearDividerItemDecoration(divider, true, true)).draw(Canvas())
        // Both flags add a divider that ends at the first item's top (-2..0) and one that starts
        // at the last item's bottom (64..66).
        assertEquals(listOf(Rect(0, -2, 200, 0), Rect(0, 20, 200, 22), Rect(0, 42, 200, 44), Rect(0, 64, 200, 66)), drawn)
    }

    @Test
    fun lightDividerTakesTheBackgroundColour() {
        val decoration = LinearDividerItemDecoration(context, null, true)
        val field = LinearDividerItemDecoration::class.java.getDeclaredField("mDivider").apply { isAccessible = true }
        val color = ContextCompat.getColor(context, R.color.global_bg_back)
        // The expected filter is the global_bg_back colour in SRC_ATOP mode.
        assertEquals(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), (field.get(decoration) as Drawable).colorFilter)
    }

    @Test
    fun onlyLinearLayoutManagersAreAccepted() {
        // The list is laid out with a linear manager, then switched to a two-span staggered grid.
        val list = list(RecyclerView.VERTICAL).apply { layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL) }
        assertThrows(IllegalStateException::class.java) { LinearDividerItemDecoration(divider).onDrawOver(Canvas(), list, RecyclerView.State()) }
    }
}
