/*
 * Shows a drawer list of ContentDrawerListItem rows with a toolbar, an empty state and
 * drag-to-reorder, and loads further pages of a service's section list as the user scrolls.
 * onFinishInflate finds the child views, attaches the adapter and installs a drag listener that
 * reorders both the adapter and the user's magazines or sections. Paging depends on pageKey: when
 * a service id and a key are set and the list reaches its end, the key is cleared while a request
 * runs. On success the key is replaced by the result's key, and on failure the old key is
 * restored; both happen on the main thread.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;

import java.util.List;

/**
 * Drawer content.
 */
public class ContentDrawerView extends FLRelativeLayout implements AbsListView.OnScrollListener {
    public EditableListView listView;
    public ContentDrawerListItemAdapter adapter;
    public FLBusyView busyView;
    public TextView emptyText;

    public String title;
    public String subtitle;
    public FLToolbar toolbar;
    public String serviceId;
    /**
     * The key of the next page to request. It is null while a request is in flight or when there
     * is no further page, and onScroll starts a request only when it is non-null.
     */
    public volatile String pageKey;
    public boolean hasContent = true;
    public View headerAction;

    public ContentDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitles(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        listView = findViewById(R.id.menu_list_start);
        // Falls back to the common list id when the layout has no start list.
        if (listView == null) {
            listView = findViewById(R.id.menu_list_common);
        }
        listView.setEmptyView(findViewById(R.id.empty_container));
        emptyText = (FLTextView) findViewById(R.id.empty_text);
        busyView = findViewById(R.id.empty_spinner);

        adapter = new ContentDrawerListItemAdapter((FlipboardActivity) getContext(), null);
        listView.setAdapter(adapter);

        toolbar = findViewById(R.id.toolbar);

        listView.setDragListener(new EditableListView.DragListener() {

            /**
             * Tell the listener that we moved a row in the list at position
             * <code>fromPosition</code> into position <code>toPosition</code>
             *
             * @param fromPostion the position the row was dragged from
             * @param toPosition the position the row was dragged to
             */
            @Override
            public void onItemMoved(int fromPostion, int toPosition) {
                // Ignores moves onto the same row and any position past the adapter's end.
                if (fromPostion == toPosition || fromPostion >= adapter.getCount() || toPosition >= adapter
                        .getCount()) {
                    return;
                }
                ContentDrawerListItem toItem = adapter.getItem(toPosition);
                // Drops onto a row that cannot be edited are refused.
                if (!toItem.canEdit()) {
                    return;
                }
                ContentDrawerListItem fromItem = adapter.getItem(fromPostion);
                adapter.removeItem(fromItem);
                adapter.insertItem(toPosition, fromItem);
                User user = FlipboardManager.instance.getUser();
                // Item type 4 is routed to moveMagazine; every other type goes to moveSection with
                // the same positions.
                if (4 == fromItem.getItemType()) {
                    user.moveMagazine(fromPostion, toPosition, true);
                } else {
                    user.moveSection(fromPostion, toPosition, true);
                }
            }

            @Override
            public void onDragEnded(Object item) {
                ContentDrawerListItem data = (ContentDrawerListItem) item;
                data.setIsInvisible(false);
                listView.invalidateViews();
            }

            @Override
            public void onDragStarted(Object item) {
                ContentDrawerListItem data = (ContentDrawerListItem) item;
                // The dragged row is marked invisible for the length of the drag, and
                // invalidateViews redraws the rows so the change shows.
                data.setIsInvisible(true);
                listView.invalidateViews();
            }
        });
    }

    @Override
    public void onScroll(@NonNull AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (serviceId != null && pageKey != null) {
            // Loads more once the last row is visible. For example, first row 10 plus 6 visible
            // rows reaches a total of 16. An empty list never triggers a load.
            boolean loadMore = (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount);
            if (loadMore) {
                final String requestPageKey = pageKey;
                // Clearing the key first stops later scroll events from sending a second request
                // for the same page.
                pageKey = null;
                // Captures the current adapter so the results go to the adapter the request was
                // made for.
                final ContentDrawerListItemAdapter adapter = this.adapter;
                adapter.addLoadingItem();
                FlipboardManager.instance.getFlap()
                        .requestSectionList(FlipboardManager.instance.getUser(),
                                FlipboardManager.instance.getConfigService(serviceId), requestPageKey,
                                new SectionListPageObserver(this, adapter, requestPageKey));
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        super.onTouchEvent(event);
        // Reports every touch as handled, whatever the superclass returned.
        return true;
    }

    public void setItems(final List<ContentDrawerListItem> items) {
        adapter.setItems(items);
    }

    /** Puts the action view (null: none) at the end of the drawer's toolbar, shown or hidden. */
    public void setHeaderAction(View action, boolean visible) {
        // The previous action is removed before a new one is added, so at most one action is
        // attached at a time.
        if (headerAction != null) {
            toolbar.removeView(headerAction);
        }
        headerAction = action;
        if (action != null) {
            toolbar.addView(action);
            action.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setPageKey(final String pageKey) {
        this.pageKey = pageKey;
        // Scroll paging is hooked up only once both a service id and a key exist, so setServiceId
        // must be called before setPageKey.
        if (serviceId != null && pageKey != null) {
            listView.setOnScrollListener(this);
        }
    }

    public void setEmptyMessage(int msgKey, boolean showSpinner) {
        setEmptyState(getResources().getString(msgKey, Boolean.TRUE, Boolean.FALSE), showSpinner);
    }

    public void setEmptyState(final String message, final boolean showSpinner) {
        // The update is posted to the main thread, so this method may be called from any thread.
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (emptyText != null) {
                    emptyText.setText(message);
                    AndroidUtil.setVisibility(emptyText, VISIBLE);
                }
                if (busyView != null) {
                    busyView.setVisibility(showSpinner ? VISIBLE : GONE);
                }
            }
        });
    }

    public void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

    static class SectionListPageObserver implements Flap.SectionListObserver {
        public final ContentDrawerView drawerView;
        public final ContentDrawerListItemAdapter adapter;
        public final String pageKey;

        public SectionListPageObserver(final ContentDrawerView drawerView, final ContentDrawerListItemAdapter adapter,
                                            final String pageKey) {
            this.drawerView = drawerView;
            this.adapter = adapter;
            this.pageKey = pageKey;
        }

        @Override
        public void notifySuccess(final SectionListResult result) {
            FlipboardManager.instance.runOnMainThread(new AddPageItemsTask(this, result));
        }

        @Override
        public void notifyFailure(final String errorMessage) {
            FlipboardManager.instance.runOnMainThread(new RestorePageKeyTask(this));
        }
    }

    static class AddPageItemsTask implements Runnable {
        public final SectionListPageObserver observer;
        public final SectionListResult result;

        public AddPageItemsTask(final SectionListPageObserver observer, final SectionListResult result) {
            this.observer = observer;
            this.result = result;
        }

        @Override
        public void run() {
            if (result.getItems() != null) {
                // Items are appended in result order before the loading row is removed.
                for (ContentDrawerListItem item : result.getItems()) {
                    observer.adapter.addItem(item);
                }
                observer.adapter.removeLoadingItem();
            }
            // A null key from the result ends paging, because onScroll then makes no further
            // requests.
            observer.drawerView.pageKey = result.pageKey;

        }
    }

    static class RestorePageKeyTask implements Runnable {
        public final SectionListPageObserver observer;

        public RestorePageKeyTask(final SectionListPageObserver observer) {
            this.observer = observer;
        }

        @Override
        public void run() {
            observer.adapter.removeLoadingItem();
            // Restores the key the failed request used, so the next scroll to the end retries the
            // same page.
            observer.drawerView.pageKey = observer.pageKey;
        }
    }
}
