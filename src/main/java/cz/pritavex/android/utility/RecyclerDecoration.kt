/*
 * Named kinds of spacing and divider decoration for recycler lists.
 */
package cz.pritavex.android.utility

enum class RecyclerDecoration {
	LINEAR_SPACE, LINEAR_DIVIDER, VERTICAL_DIVIDER, GRID_DIVIDER
}
