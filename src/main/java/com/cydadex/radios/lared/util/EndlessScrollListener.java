package com.cydadex.radios.lared.util;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Requests the next page when the user nears the end of the list, and reports entering and leaving
 * the bottom edge.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager mLinearLayoutManager;

    public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position
    int firstVisibleItem, visibleItemCount, totalItemCount, lastVisibleItem;

    private int currentPage = 1;

    private boolean mBottomReached = false;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        lastVisibleItem = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();

        // First check if we are still waiting for the last set of data to load.
        if (loading) {
            // The last load counts as finished only once the item count grows past the count
            // recorded after it. Until then no new page is requested.
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // If it isn't currently loading, we check to see if we have breached the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (totalItemCount - visibleItemCount) > 0 && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // Fires when the items off screen number at most the first visible position plus 5.
            // For example, 20 items with 6 on screen and first visible 9 gives 14 <= 14. The > 0
            // test skips lists that fit on screen. Pages start at 1, so the first request is for
            // page 2.
            currentPage++;

            onLoadMore(currentPage);

            // Set after onLoadMore so no further request fires until the item count grows.
            loading = true;
        }

        // Compares the last attached child's bottom with the visible bottom edge, minus padding.
        // The check needs at least two children. The callback fires only when the state flips, not
        // on every scroll.
        if (recyclerView.getChildCount() > 1) {

            View lastItemView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
            int diff = (lastItemView.getBottom() - (recyclerView.getHeight() + recyclerView.getScrollY() - recyclerView.getPaddingBottom()));
            if (diff <= 0) {
                // Bottom has been reached
                if (!mBottomReached) {
                    mBottomReached = true;
                    onBottomReached(mBottomReached);
                }
            } else {
                if (mBottomReached) {
                    mBottomReached = false;
                    onBottomReached(mBottomReached);
                }
            }
        }
    }

    public abstract void onLoadMore(int page);

    public abstract void onBottomReached(boolean bottomReached);
}
