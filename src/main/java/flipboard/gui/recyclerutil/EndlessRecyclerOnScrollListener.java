/*
 * Calls onLoadMore once the list scrolls near its end, then blocks further calls until the item
 * count grows past the count seen before. loading starts true, so the first scroll that sees any
 * items only records the count.
 */
package flipboard.gui.recyclerutil;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public int previousTotalItemCount = 0;
    public boolean loading = true;
    public int visibleThreshold = 5;
    public int firstVisibleItem, visibleItemCount, totalItemCount;
    public LinearLayoutManager layoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        visibleItemCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (loading) {
            if (totalItemCount > previousTotalItemCount) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }
        }

        // Example: 20 items, 6 on screen, first visible position 10 and threshold 5 give 14 <= 15,
        // so more items are requested.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            onLoadMore();
            loading = true;
        }
    }

    public abstract void onLoadMore();
}
