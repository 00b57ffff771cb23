package flipboard.gui.section.item;

import android.view.View;

import androidx.annotation.NonNull;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Contract for views that show one feed item inside a section.
 */
public interface SectionViewHolder {

    /**
     * Triggers the UI to be populated for this item.
     */
    void bind(Section section, FeedItem item);

    /**
     * @return The item bound via {@link #bind(Section, FeedItem)}, or null if no item has yet been bound.
     */
    FeedItem getItem();

    /**
     * @return The item's view
     */
    @NonNull
    View getView();

    /**
     * If the top of the view is not being laid out at 0 but instead at some offset from that,
     * this method allows the view to add additional padding offsetting the content to compensate.
     *
     * @param topPadding Amount of vertical padding to apply.
     * @return True if this item implements the padding.
     */
    default boolean setTopPadding(int topPadding) {
        return false;
    }

    /**
     * Sets a click listener on an action button.
     * @param which Index of the action button to attach to. Views without action buttons ignore it.
     */
    default void setActionClickListener(int which, View.OnClickListener listener) {
    }

    /**
     * For views that show several items: whether a tap at this index selects one of them.
     */
    default boolean isItemSelectable(int index) {
        return false;
    }
}
