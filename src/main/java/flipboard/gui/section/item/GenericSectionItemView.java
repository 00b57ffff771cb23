/*
 * Wraps a plain inflated layout so it can be used where a SectionViewHolder is expected, with no
 * item data behind it. bind, setTopPadding and setActionClickListener do nothing, getItem returns
 * null, and getView returns the inflated root.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import flipboard.model.FeedItem;
import flipboard.service.Section;

public class GenericSectionItemView implements SectionViewHolder {

    @NonNull
    public final View rootView;

    public GenericSectionItemView(Context context, @Nullable ViewGroup parent, @LayoutRes int layoutResource) {
        // Inflated with attachToRoot false, so a given parent only supplies layout parameters and
        // the caller must add the root view itself.
        rootView = LayoutInflater.from(context).inflate(layoutResource, parent, false);
    }

    @Override
    public void bind(Section section, FeedItem item) {
        // Ignored;
    }

    @Override
    public FeedItem getItem() {
        return null;
    }

    @NonNull
    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public boolean setTopPadding(int pixels) {
        return false;
    }

    @Override
    public void setActionClickListener(int index, View.OnClickListener onClickListener) {
        // Ignored
    }
}
