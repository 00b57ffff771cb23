package flipboard.gui.tabs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

/**
 * A {@link TabLayout} whose tabs are found by index or by the tag they were added with, and whose
 * taps can go to a listener instead of selecting the tab directly.
 */
public class FLTabLayout extends TabLayout {
    /** Told the position of a tapped tab; the listener decides what gets selected. */
    public interface OnCustomItemClickedListener {
        void onCustomItemClicked(int position);
    }

    private OnCustomItemClickedListener onCustomItemClickedListener;

    public FLTabLayout(Context context) {
        super(context);
    }

    public FLTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void selectTabAt(int index) {
        Tab tab = getTabAt(index);
        if (tab != null) {
            tab.select();
        }
    }

    public void setSelectedTab(int index) {
        selectTabAt(index);
    }

    public void selectTabByTag(@Nullable Object tag) {
        Integer index = indexOfTag(tag);
        if (index != null) {
            selectTabAt(index);
        }
    }

    /** The index of the first tab with this tag, or null when no tab has it. */
    @Nullable
    public Integer indexOfTag(@Nullable Object tag) {
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab != null && tab.getTag() != null && tab.getTag().equals(tag)) {
                return i;
            }
        }
        return null;
    }

    /** The index of the tab with this tag, or 0 when no tab has it. */
    public int getTabIndex(@Nullable Object tag) {
        Integer index = indexOfTag(tag);
        return index != null ? index : 0;
    }

    public void setOnCustomItemClickedListener(@Nullable OnCustomItemClickedListener listener) {
        this.onCustomItemClickedListener = listener;
        for (int i = 0; i < getTabCount(); i++) {
            hookClick(getTabAt(i));
        }
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        hookClick(tab);
    }

    private void hookClick(@Nullable final Tab tab) {
        if (tab != null && onCustomItemClickedListener != null) {
            tab.view.setOnClickListener(v -> {
                if (onCustomItemClickedListener != null) {
                    onCustomItemClickedListener.onCustomItemClicked(tab.getPosition());
                }
            });
        }
    }
}
