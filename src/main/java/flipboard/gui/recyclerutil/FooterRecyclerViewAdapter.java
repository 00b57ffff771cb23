package flipboard.gui.recyclerutil;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter that appends one optional footer row after the data items; the final overrides route the
 * last position to footer methods and everything else to the data methods.
 */
public abstract class FooterRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Offset from MIN_VALUE so it cannot clash with the 0 or small types subclasses usually return
     * from getDataItemViewType.
     */
    protected static final int TYPE_FOOTER = Integer.MIN_VALUE + 1337;

    /**
     * Get the total number of data items, without adding extra for the footer.
     * @return The total number of data items.
     */
    public abstract int getDataItemCount();

    @Override
    public final int getItemCount() {
        int count = getDataItemCount();
        // The footer always takes the position directly after the last data item, i.e. index
        // getDataItemCount().
        return hasFooter() ? count + 1 : count;
    }

    public abstract boolean hasFooter();

    public int getDataItemViewType(int position) {
        return 0;
    }

    public abstract VH onCreateDataViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindDataViewHolder(VH holder, int position);

    @Override
    public final int getItemViewType(int position) {
        // Must match the check in onBindViewHolder, or a footer holder would be bound as data.
        if (hasFooter() && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return getDataItemViewType(position);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        if (hasFooter() && position == getItemCount() - 1) {
            onBindFooterViewHolder(holder);
        } else {
            onBindDataViewHolder(holder, position);
        }
    }

    public void onBindFooterViewHolder(VH holder) {}

    public VH onCreateFooterViewHolder(ViewGroup parent) {
        // Adapters with a footer override this to return the footer ViewHolder.
        return null;
    }

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            VH holder = onCreateFooterViewHolder(parent);
            if (holder != null) {
                return holder;
            }
            // Thrown as an Error, so a subclass whose hasFooter() returns true without overriding
            // onCreateFooterViewHolder fails as soon as the footer is created.
            throw new NotImplementedException("Found null ViewHolder; make sure onCreateFooterViewHolder() is implemented");
        }
        return onCreateDataViewHolder(parent, viewType);
    }

    public static class NotImplementedException extends Error {
        public NotImplementedException(String message) {
            super(message);
        }
    }
}
