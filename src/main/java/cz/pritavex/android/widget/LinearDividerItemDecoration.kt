/*
 * Draws a divider drawable between the items of a RecyclerView laid out by a LinearLayoutManager,
 * in either orientation. The divider comes from the theme's listDivider attribute or is passed in,
 * and if it is null nothing is offset or drawn. getItemOffsets reserves a gap before every item
 * except position 0, sized by the drawable's intrinsic height or width. onDrawOver then paints the
 * drawable into that gap for each attached child. Two flags add a divider before position 0 and
 * after the last attached child.
 */
package cz.pritavex.android.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.pritavex.android.PritavexApplication
import cz.pritavex.android.R

class LinearDividerItemDecoration : RecyclerView.ItemDecoration {
    /**
     * Stays null when the theme defines no listDivider, and every override then falls back to the
     * superclass.
     */
    private var mDivider: Drawable? = null
    private var mShowFirstDivider = false
    private var mShowLastDivider = false

    constructor(context: Context, attrs: AttributeSet?) {
        // Only one attribute is requested, so index 0 of the typed array is listDivider, and
        // recycle must come after the read.
        val array = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.listDivider))
        mDivider = array.getDrawable(0)
        array.recycle()
    }

    constructor(context: Context, attrs: AttributeSet?, light: Boolean) : this(context, attrs) {
        // This runs after the delegated constructor has loaded mDivider, if the theme has one.
        // SRC_ATOP keeps the divider's alpha and replaces its colour.
        if (light) setLightDividerColorFilter()
    }

    /**
     * Both flags default to false and are set only after the delegated constructor has loaded the
     * divider.
     */
    constructor(context: Context, attrs: AttributeSet?, showFirstDivider: Boolean, showLastDivider: Boolean) : this(context, attrs) {
        mShowFirstDivider = showFirstDivider
        mShowLastDivider = showLastDivider
    }

    /**
     * The drawable is kept by reference, and onDrawOver moves its bounds on every draw.
     */
    constructor(divider: Drawable) {
        mDivider = divider
    }

    constructor(divider: Drawable, showFirstDivider: Boolean, showLastDivider: Boolean) : this(divider) {
        mShowFirstDivider = showFirstDivider
        mShowLastDivider = showLastDivider
    }

    override fun getItemOffsets(outRect: Rect, view: View, recyclerView: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, recyclerView, state)
        if (mDivider == null) return
        // Values below 1 include position 0 and NO_POSITION (-1). With a 2 px divider and n items,
        // the list grows by 2(n-1) px.
        if (recyclerView.getChildLayoutPosition(view) < 1) return
        // Only the leading edge is set, top for vertical and left for horizontal.
        if (getOrientation(recyclerView) == RecyclerView.VERTICAL) outRect.top = mDivider!!.intrinsicHeight else outRect.left = mDivider!!.intrinsicWidth
    }

    override fun onDrawOver(canvas: Canvas, recyclerView: RecyclerView, state: RecyclerView.State) {
        if (mDivider == null) {
            super.onDrawOver(canvas, recyclerView, state)
            return
        }

        var left = 0
        var right = 0
        var top = 0
        var bottom = 0
        val orientation = getOrientation(recyclerView)
        val childCount = recyclerView.childCount
        // The cross-axis extent spans the RecyclerView inside its padding, and the main-axis edges
        // are computed per child below.
        if (orientation == RecyclerView.VERTICAL) {
            left = recyclerView.paddingLeft
            right = recyclerView.width - recyclerView.paddingRight
            top = 0
            bottom = 0
        } else {
            //horizontal
            top = recyclerView.paddingTop
            bottom = recyclerView.height - recyclerView.paddingBottom
            left = 0
            right = 0
        }
        // Item 0 is skipped by its layout position, as in getItemOffsets, not as the first attached child.
        for (i in 0 until childCount) {
            val child = recyclerView.getChildAt(i)
            if (!mShowFirstDivider && recyclerView.getChildLayoutPosition(child) < 1) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == RecyclerView.VERTICAL) {
                // For example, a child top of 100, topMargin 4 and height 2 give 94..96, which is
                // the gap reserved by getItemOffsets just outside the margin.
                top = child.top - params.topMargin - mDivider!!.intrinsicHeight
                bottom = top + mDivider!!.intrinsicHeight
            } else {
                left = child.left - params.leftMargin - mDivider!!.intrinsicWidth
                right = left + mDivider!!.intrinsicWidth
            }
            mDivider!!.setBounds(left, top, right, bottom)
            mDivider!!.draw(canvas)
        }
        // Uses the last child in attach order, which may not be the adapter's last item.
        if (mShowLastDivider && childCount > 0) {
            val child = recyclerView.getChildAt(childCount - 1)
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == RecyclerView.VERTICAL) {
                // Starts right past the bottom margin, where getItemOffsets reserves nothing.
                top = child.bottom + params.bottomMargin
                bottom = top + mDivider!!.intrinsicHeight
            } else {
                left = child.right + params.rightMargin
                right = left + mDivider!!.intrinsicWidth
            }
            mDivider!!.setBounds(left, top, right, bottom)
            mDivider!!.draw(canvas)
        }
    }

    private fun setLightDividerColorFilter() {
        // The colour is resolved through PritavexApplication.context, not the context given to the
        // constructor.
        val color = ContextCompat.getColor(PritavexApplication.context, R.color.global_bg_back)
        // The safe call skips the filter when there is no divider.
        mDivider?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    private fun getOrientation(parent: RecyclerView): Int {
        // Both overrides call this, so any other layout manager throws at the first layout or
        // draw.
        if (parent.layoutManager !is LinearLayoutManager) {
            throw IllegalStateException(javaClass.simpleName + " can only be used with a LinearLayoutManager")
        }
        return (parent.layoutManager as LinearLayoutManager).orientation
    }
}
