/*
 * Gives every row of a RecyclerView except the last a bottom gap of the divider's height, and
 * paints the divider into that gap. The drawable and its height are fixed once, at construction.
 * getItemOffsets reserves the space and onDraw fills the same spot, so both use dividerHeight and
 * isLastItem the same way. The last row is found from the adapter's item count in State, not from
 * the visible children.
 */
package com.cydadex.radios.lared.view.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A horizontal line between the rows of a vertical list, none after the last row. The line is
 * the theme's android:listDivider, or a faint grey line when there is no context or theme value.
 */
class SimpleDividerItemDecoration(context: Context?) : RecyclerView.ItemDecoration() {

    /**
     * loadDivider never returns null: with no context, or no themed drawable, it builds a
     * ColorDrawable.
     */
    private val divider: Drawable = loadDivider(context)

    /**
     * A ColorDrawable has no intrinsic size and reports -1, so the fallback line is 1 px tall. A
     * themed divider of 2 px keeps its 2.
     */
    private val dividerHeight: Int =
        if (divider.intrinsicHeight > 0) divider.intrinsicHeight else FALLBACK_HEIGHT_PX

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A row with NO_POSITION, such as one being removed, does not count as last, so it keeps
        // its gap.
        if (isLastItem(view, parent, state)) {
            outRect.setEmpty()
        } else {
            outRect.set(0, 0, 0, dividerHeight)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLastItem(child, parent, state)) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Adding translationY lets the divider move with a row while it animates, and
            // bottomMargin puts the line below the row's margin, inside the offset reserved above.
            val top = child.bottom + params.bottomMargin + child.translationY.toInt()
            divider.setBounds(left, top, right, top + dividerHeight)
            divider.draw(canvas)
        }
    }

    private fun isLastItem(view: View, parent: RecyclerView, state: RecyclerView.State): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // With 5 items only position 4 is last. With 0 items the last index is -1, which no
        // adapter position matches.
        return position != RecyclerView.NO_POSITION && position == state.itemCount - 1
    }

    companion object {
        private const val FALLBACK_HEIGHT_PX = 1
        private val FALLBACK_COLOR = Color.argb(0x1F, 0, 0, 0)

        private fun loadDivider(context: Context?): Drawable {
            if (context != null) {
                // The TypedArray is recycled in finally, so it is returned even if getDrawable
                // throws.
                val attributes = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
                val themed = try {
                    attributes.getDrawable(0)
                } finally {
                    attributes.recycle()
                }
                if (themed != null) return themed
            }
            return ColorDrawable(FALLBACK_COLOR)
        }
    }
}
