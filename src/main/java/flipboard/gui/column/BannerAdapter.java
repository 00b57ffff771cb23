package flipboard.gui.column;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Banner的adapter，
 * 需要处理循环滚动
 */
public class BannerAdapter extends PagerAdapter {
    private final int virtualCount;
    private List<View> views;
    private int pageCount;

    BannerAdapter(List<View> views) {
        this.views = views;
        // A large fixed count lets the user swipe for a long time in either direction before
        // reaching an end.
        this.virtualCount = 200000;
        pageCount = views.size();
    }

    @Override
    public final int getCount() {
        // No page at all gives no position, so instantiateItem never reduces by a zero pageCount.
        return pageCount == 0 ? 0 : virtualCount;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are never removed here, because the same view objects are reused for many virtual
     * positions.
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // getCount is 0 for an empty list, so pageCount is never zero here.
        View view = views.get(position%pageCount);
        // A view already in this container is removed first, so addView does not fail on a view
        // that has a parent.
        if(container.equals(view.getParent())){
            container.removeView(view);
        }
        container.addView(view);
        return view;
    }


}
