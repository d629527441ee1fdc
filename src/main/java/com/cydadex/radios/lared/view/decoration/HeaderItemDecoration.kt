package com.cydadex.radios.lared.view.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Sticky section headers: the header of the section at the top of the list is drawn pinned over
 * it, and the next header pushes it up as it arrives. isHeader tells which adapter positions are
 * headers; the pinned copy is created and bound by the list's own adapter.
 */
class HeaderItemDecoration(
    recyclerView: RecyclerView,
    private val isHeader: (itemPosition: Int) -> Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * The adapter position and holder of the pinned copy, rebuilt when the section changes.
     */
    private var pinnedHeader: Pair<Int, RecyclerView.ViewHolder>? = null

    /**
     * Bottom edge of the pinned header as last drawn, or 0 when none is drawn; taps above it are
     * kept from the rows underneath.
     */
    private var pinnedHeaderBottom = 0

    init {
        recyclerView.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                pinnedHeader = null
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                pinnedHeader = null
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                pinnedHeader = null
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                pinnedHeader = null
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                pinnedHeader = null
            }
        })
        recyclerView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> pinnedHeader = null }
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return e.actionMasked == MotionEvent.ACTION_DOWN && pinnedHeaderBottom > 0 && e.y <= pinnedHeaderBottom
            }
        })
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        pinnedHeaderBottom = 0

        val topChild = parent.findChildViewUnder(
            parent.paddingLeft.toFloat(),
            parent.paddingTop.toFloat()
        ) ?: return
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) return

        val headerView = getHeaderViewForItem(topChildPosition, parent) ?: return

        val contactPoint = parent.paddingTop + headerView.height
        val childInContact = getChildInContact(parent, contactPoint)
        val top = if (childInContact != null && childInContact !== topChild &&
            isHeader(parent.getChildAdapterPosition(childInContact))
        ) {
            // The next section's header pushes the pinned one up.
            childInContact.top - headerView.height
        } else {
            parent.paddingTop
        }

        canvas.save()
        canvas.translate(parent.paddingLeft.toFloat(), top.toFloat())
        headerView.draw(canvas)
        canvas.restore()
        pinnedHeaderBottom = top + headerView.height
    }

    /**
     * The header of the section holding itemPosition: the nearest header at or above it. Null when
     * the item comes before any header.
     */
    private fun getHeaderViewForItem(itemPosition: Int, parent: RecyclerView): View? {
        val adapter = parent.adapter ?: return null
        if (itemPosition >= adapter.itemCount) return null

        var headerPosition = itemPosition
        while (headerPosition >= 0 && !isHeader(headerPosition)) {
            headerPosition--
        }
        if (headerPosition < 0) return null

        pinnedHeader?.let { (position, holder) ->
            if (position == headerPosition && holder.itemViewType == adapter.getItemViewType(headerPosition)) {
                return holder.itemView
            }
        }

        val holder = adapter.createViewHolder(parent, adapter.getItemViewType(headerPosition))
        @Suppress("UNCHECKED_CAST")
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, headerPosition)
        fixLayoutSize(parent, holder.itemView)
        pinnedHeader = headerPosition to holder
        return holder.itemView
    }

    /**
     * The header is not attached to the list, so it is measured and laid out here at the list's
     * inner width.
     */
    private fun fixLayoutSize(parent: ViewGroup, view: View) {
        val layoutParams = view.layoutParams
            ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        val childWidthSpec = ViewGroup.getChildMeasureSpec(
            widthSpec,
            parent.paddingLeft + parent.paddingRight,
            layoutParams.width
        )
        val childHeightSpec = ViewGroup.getChildMeasureSpec(
            heightSpec,
            parent.paddingTop + parent.paddingBottom,
            layoutParams.height
        )
        view.measure(childWidthSpec, childHeightSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    private fun getChildInContact(parent: RecyclerView, contactPoint: Int): View? {
        val bounds = Rect()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            parent.getDecoratedBoundsWithMargins(child, bounds)
            if (bounds.top <= contactPoint && bounds.bottom > contactPoint) {
                return child
            }
        }
        return null
    }
}
