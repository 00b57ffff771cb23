/*
 * A grid on DynamicGridView that shows a caller's list through one inner adapter, can put a
 * full-width header view on top, and lets a long press drag items into a new order. The caller's
 * ViewAdapter builds item views, picks view types, handles clicks, says which items may be
 * dragged, and hears about drops. With a header, the adapter puts numColumns placeholder objects
 * at the front of the list, so position 0 is the header and the rest of the first row are
 * invisible fillers. Positions sent to the ViewAdapter are then moved back by numColumns. The drag
 * fields are filled on long press, moved along by reorderItems during the drag, and reported and
 * cleared on drop.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

public class FLDynamicGridView extends DynamicGridView {
    /**
     * The one adapter instance, made in init and kept for the view's life; setAdapter is called
     * again with it to make the grid rebuild.
     */
    public FLDynamicGridAdapter adapter;

    public int horizontalSpacing;
    public int numColumns;
    /**
     * Raw grid position (header row included) where the current drag began; set back to -1 after a
     * drop.
     */
    public int dragPosition;
    public Object dragItem;
    public int dropPosition;
    /**
     * Item just before the current drop slot in the adapter's present order, or null when the slot
     * is the first one an item can drop into.
     */
    public Object itemBeforeDrop;
    public boolean dragEnabled;
    public ViewAdapter viewAdapter;

    public FLDynamicGridView(Context context) {
        super(context);
        init(context, null);
    }

    public FLDynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public final void init(Context context, @Nullable AttributeSet attrs) {
        setSelector(R.drawable.rich_item_white_selector);
        setDrawSelectorOnTop(true);
        setWobbleInEditMode(false);

        // The spacing dimension is the default for both directions.
        int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.dynamic_grid_view_tile_spacing);
        if (attrs != null) {
            // Styleable indexes as read here are 0 horizontal spacing, 1 vertical spacing, 2
            // column count (default 3) and 3 drag enabled (default false).
            TypedArray a = context.obtainStyledAttributes(attrs, flipboard.app.R.styleable.FLDynamicGridView);
            horizontalSpacing = a.getDimensionPixelOffset(0, verticalSpacing);
            verticalSpacing = a.getDimensionPixelOffset(1, verticalSpacing);
            numColumns = a.getInt(2, 3);
            dragEnabled = a.getBoolean(3, false);
            a.recycle();
        } else {
            horizontalSpacing = verticalSpacing;
            numColumns = 3;
            dragEnabled = false;
        }

        // Calls the super setters directly: the overrides below would see values equal to the
        // fields just assigned and do nothing.
        super.setHorizontalSpacing(horizontalSpacing);
        super.setVerticalSpacing(verticalSpacing);
        super.setNumColumns(numColumns);

        // Must be made before the listeners below run, since each of them uses it.
        adapter = new FLDynamicGridAdapter(context, numColumns);
        setAdapter(adapter);

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull AdapterView<?> adapterView, @NonNull View view, int i, long l) {
                Tracker.onItemClick(adapterView, view, i, l);
                // Header and filler cells are disabled, so taps on the header row never reach the
                // ViewAdapter.
                if (adapter.isEnabled(i)) {
                    viewAdapter.onItemClick(adapter.getItem(i), view);
                }
            }
        });

        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false for items that cannot be reordered lets the long press go on to
                // normal handling.
                if (dragEnabled && adapter.canReorder(position)) {
                    dragPosition = position;
                    dragItem = adapter.getItem(position);
                    // The drop target starts at the drag's own position, so a drop without moving
                    // reports the same from and to.
                    updateDropTarget(dragPosition);
                    startEditMode(dragPosition);
                    return true;
                }
                return false;
            }
        });

        setOnDropListener(new OnDropListener() {
            @Override
            public void onActionDrop() {
                if (isEditMode()) {
                    stopEditMode();
                    if (viewAdapter != null) {
                        // Maps grid positions back to indexes in the caller's list; e.g. with 3
                        // columns and a header, a drag from grid 4 to grid 7 is reported as 1 to
                        // 4.
                        if (adapter.header != null) {
                            viewAdapter.onDrop(dragPosition - numColumns, dragItem, dropPosition - numColumns, itemBeforeDrop);
                        } else {
                            viewAdapter.onDrop(dragPosition, dragItem, dropPosition, itemBeforeDrop);
                        }
                    }
                    dragPosition = -1;
                    dragItem = null;
                    dropPosition = -1;
                    itemBeforeDrop = null;
                }
            }
        });
    }

    /**
     * During a drag the adapter's order already holds the moved item, so the item at position - 1
     * is its new neighbour; e.g. with 3 columns and a header, position 3 gives null and position 5
     * gives the item at 4.
     */
    public void updateDropTarget(int position) {
        dropPosition = position;
        int firstDroppable = adapter.header != null ? numColumns : 0;
        if (position == firstDroppable) {
            itemBeforeDrop = null;
        } else {
            itemBeforeDrop = adapter.getItem(position - 1);
        }
    }

    /**
     * Running set again rebuilds the placeholder row for the new column count; setAdapter then
     * makes the grid lay out again.
     */
    public void setColumnCountAndAdapter(int numColumns) {
        adapter.setColumnCount(numColumns);
        if (adapter.header != null && adapter.items != null) {
            adapter.set(adapter.items);
        }
        setAdapter(adapter);
    }

    public void setViewAdapter(ViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // AbsListView reads getViewTypeCount when an adapter is set, so setting it again picks up
        // the new ViewAdapter's type count.
        setAdapter(adapter);
    }

    public void setHeaderView(View view) {
        adapter.setHeader(view);
    }

    public void setItems(List<?> items) {
        adapter.set(items);
    }

    public void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        // Acts only on a change, and sets the adapter again so cells are rebuilt with the new
        // spacing.
        if (horizontalSpacing != this.horizontalSpacing) {
            super.setHorizontalSpacing(horizontalSpacing);
            this.horizontalSpacing = horizontalSpacing;
            if (adapter != null) {
                setAdapter(adapter);
            }
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        // The field is updated before setColumnCountAndAdapter because the adapter's set reads it
        // to decide how many placeholders to add.
        if (numColumns != this.numColumns) {
            super.setNumColumns(numColumns);
            this.numColumns = numColumns;
            if (adapter != null) {
                setColumnCountAndAdapter(numColumns);
            }
        }
    }

    @TargetApi(16)
    public int getColumnWidthSafe() {
        return getColumnWidth();
    }

    /**
     * Always reports left-to-right (0 is View.LAYOUT_DIRECTION_LTR).
     */
    @Override
    public int getLayoutDirection() {
        return 0;
    }

    /**
     * Keeps the caller's list plus any header placeholders, maps grid positions to view types, and
     * keeps the header row's fillers as tall as the header.
     */
    public class FLDynamicGridAdapter extends BaseDynamicGridAdapter implements View.OnLayoutChangeListener {

        /**
         * The caller's list as last given to set, without placeholders, kept so it can be applied
         * again when the header or column count changes.
         */
        public List<?> items;
        public View header;
        /**
         * Fillers now attached to the window; each adds itself on attach and removes itself on
         * detach.
         */
        public List<View> fillerViews;

        public FLDynamicGridAdapter(Context context, int columnCount) {
            super(context, columnCount);
            fillerViews = new ArrayList<>(columnCount);
        }

        @Override
        public int getViewTypeCount() {
            // Two extra types for header and filler are added on top of the ViewAdapter's own
            // count.
            int count = viewAdapter == null ? 0 : viewAdapter.getViewTypeCount();
            count += 2; // header, filler
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            if (header != null) {
                if (position == 0) {
                    // -2 equals AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER, the same type given
                    // to the header's layout params.
                    return -2; // header
                }
                // The other cells of the first row; e.g. with 3 columns, positions 1 and 2.
                if (position < numColumns) {
                    return -3; // filler
                }
            }
            return viewAdapter == null ? 0 : viewAdapter.getItemViewType(getItem(position));
        }

        @Override
        public boolean areAllItemsEnabled() {
            return header == null;
        }

        @Override
        public boolean isEnabled(int position) {
            // With a header, only positions from numColumns on are enabled.
            return header == null || position >= numColumns;
        }

        @Override
        public void reorderItems(int originalPosition, int newPosition) {
            super.reorderItems(originalPosition, newPosition);
            // The grid calls this each time the dragged item moves, so the drop target follows it.
            updateDropTarget(newPosition);
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            switch (getItemViewType(position)) {
                case -3: {
                    if (convertView == null) {
                        convertView = new FillerView(getContext());
                    }
                    updateFillerHeight(convertView);
                    return convertView;
                }
                case -2:
                    // The header spans the grid's full inner width; any height it already has is
                    // kept, or else it wraps its content.
                    int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                    if (header.getLayoutParams() != null) {
                        header.setLayoutParams(new AbsListView.LayoutParams(width, header.getLayoutParams().height, AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER));
                    } else {
                        header.setLayoutParams(new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER));
                    }
                    return header;
            }
            // Item positions passed to getView are shifted back by numColumns when a header is
            // present. getItem still uses the raw grid position.
            int itemPosition = position;
            if (header != null) {
                itemPosition -= numColumns;
            }
            return viewAdapter.getView(itemPosition, getItem(position), convertView, parent);
        }

        @Override
        public void set(List<?> items) {
            // Stores the caller's list before super.set so it can be applied again later without
            // the placeholders.
            this.items = items;
            super.set(items);
            if (header != null) {
                // Each add at index 0 puts a new placeholder in front, giving numColumns slots for
                // the header row.
                for (int i = 0; i < numColumns; i++)
                    add(0, new Object());
            }
        }

        public void setHeader(View header) {
            // Takes the listener off the old header so only the current one sets filler heights.
            if (this.header != null) {
                this.header.removeOnLayoutChangeListener(this);
            }
            this.header = header;
            header.addOnLayoutChangeListener(this);
            // Applies the list again so the placeholders are added for the new header.
            if (items != null) {
                set(items);
            }
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (header != null) {
                // After each header layout, every attached filler gets the header's height as its
                // minimum.
                for (View fillerView : fillerViews) {
                    updateFillerHeight(fillerView);
                }
            }
        }

        @Override
        public boolean canReorder(int position) {
            // Header and filler cells are never draggable, and without a ViewAdapter nothing is.
            return isEnabled(position) && viewAdapter != null && viewAdapter.canDrag(getItem(position));
        }

        public final void updateFillerHeight(View fillerView) {
            // Needs a header; it is called only for filler cells, which exist only when a header
            // is set.
            fillerView.setMinimumHeight(header.getHeight());
        }

        public class FillerView extends View {
            public FillerView(Context context) {
                super(context);
                // Invisible, but it still takes up its cell.
                setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();
                fillerViews.add(this);
            }

            @Override
            public void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                fillerViews.remove(this);
            }
        }
    }

    public static interface ViewAdapter {
        void onItemClick(Object object, View view);

        boolean canDrag(Object object);

        void onDrop(int fromPosition, Object object, int toPosition, @Nullable Object beforeObject);

        int getViewTypeCount();

        int getItemViewType(Object item);

        View getView(int position, Object item, View convertView, ViewGroup parent);
    }
}
