/*
 * A ViewPager adapter that shows one full-page FLMediaView per item, loading the image a subclass
 * picks through getImage. The adapter keeps its own copy of the item list, and each page view it
 * creates is also the key object the pager holds. Pages created and not yet destroyed are tracked
 * by position in viewsByPosition.
 */
package flipboard.gui;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import flipboard.cn.R;
import flipboard.model.Image;
import flipboard.util.Load;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleFLMediaViewAdapter<T> extends PagerAdapter {
    /**
     * The caller's list is copied in, so later changes to that list do not reach the adapter until
     * setItems is called again.
     */
    public final List<T> items = new ArrayList<T>();
    /**
     * Holds only pages created and not yet destroyed, keyed by position.
     */
    public SparseArray<View> viewsByPosition = new SparseArray<View>();

    public SimpleFLMediaViewAdapter(List<T> items) {
        setItems(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public final View instantiateItem(ViewGroup collection, int position) {
        T item = getItem(position);

        // A fresh view is built for every page, without reuse, and its black background shows
        // until the image loads.
        FLMediaView flMediaView = new FLMediaView(collection.getContext());
        flMediaView.setBackgroundResource(R.color.black);
        Load.with(collection.getContext()).loadImage(getImage(item)).into(flMediaView);
        viewsByPosition.put(position, flMediaView);
        collection.addView(flMediaView);
        // The view itself is returned as the pager's key object, which isViewFromObject depends
        // on.
        return flMediaView;
    }

    public void setItems(List<T> items) {
        // Clearing before addAll replaces the list; calling notifyDataSetChanged afterwards makes
        // the pager ask getCount again.
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public final void destroyItem(ViewGroup collection, int position, Object view) {
        // The object is the view returned by instantiateItem, so it can be removed straight from
        // the container.
        collection.removeView((View) view);
        viewsByPosition.remove(position);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Identity holds because instantiateItem uses the view as its own key.
        return (view == object);
    }

    public T getItem(int i) {
        return items.get(i);
    }

    public abstract Image getImage(T item);
}
