/*
 * Phone version of the content drawer: a full-screen activity whose back key walks up the
 * drill-down stack and whose closeDrawer finishes it. onCreate binds views, replays any cached
 * state, reads intent extras and then subscribes to the drawer handler, whose messages rebuild the
 * root list in menuView; onDestroy removes that subscription. A selection path from the intent
 * makes updateTopLevel open the matching top-level folder as soon as items arrive. Saved state
 * keeps only the drawer on top: its texts and keys go into the bundle and its items into
 * FlipboardManager.contentDrawerItems, and onRestoreInstanceState rebuilds one drawer from both.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import flipboard.cn.R;
import flipboard.gui.ContentDrawerListItemAdapter;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.FLStaticTextView;
import flipboard.model.ConfigFolder;
import flipboard.model.ContentDrawerListItem;
import flipboard.service.Account;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Observer;

import java.util.List;

public class ContentDrawerPhoneActivity extends ContentDrawerActivity {
    /**
     * Remote id of the top-level folder to open when items arrive; null means none. The first back
     * press clears it.
     */
    public String selectionPath;
    /**
     * Root list at fl_menu_layout; updateTopLevel replaces its items.
     */
    public ContentDrawerView menuView;
    /**
     * Kept so onDestroy can unregister the same observer instance.
     */
    public Observer<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Object> drawerObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_drawer);
        initViews();
        // If the activity is already finishing, setup stops here and no observer is registered,
        // which onDestroy's null check covers.
        if (isFinishing()) {
            return;
        }
        menuView = (ContentDrawerView) findViewById(R.id.fl_menu_layout);
        // Cached state is replayed and extras are read before subscribing, so selectionPath is set
        // before any handler message calls updateTopLevel.
        restoreState(savedInstanceState);
        readIntentExtras(getIntent());
        flipboardManager.getContentDrawerHandler().addObserver(drawerObserver = new Observer<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Object>() {
            @Override
            public void onChanged(ContentDrawerHandler s, ContentDrawerHandler.ContentDrawerHandlerMessage message, final Object payload) {
                switch (message) {
                    // A new top level removes every drill-down view after the root at index 0,
                    // then reloads the root list; view work is posted through runOnMainThread.
                    case TOPLEVEL_INVALIDATED:
                        flipboardManager.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (drillDownFlipper.getChildCount() > 1) {
                                    drillDownFlipper.removeViews(1, drillDownFlipper.getChildCount() - 1); // remove all views except root view
                                    drillDownFlipper.invalidate();
                                }
                                updateTopLevel((List<ContentDrawerListItem>) payload);
                            }
                        });
                        break;

                    // Section changes refresh the root only when the flipper has a child and a
                    // payload was sent. While the adapter's guideSwitched flag is set, one update
                    // is skipped and the flag is reset.
                    case SECTIONS_INVALIDATED:
                        if (drillDownFlipper.getChildCount() > 0 && payload != null) {
                            flipboardManager.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (ContentDrawerListItemAdapter.guideSwitched) {
                                        ContentDrawerListItemAdapter.guideSwitched = false;
                                    } else {
                                        updateTopLevel((List<ContentDrawerListItem>) payload);
                                    }
                                }
                            });
                        }
                        break;
                    // A reset only asks the handler to refresh its items.
                    case SECTIONS_RESET:
                        flipboardManager.getContentDrawerHandler().refreshItems();
                        break;

                    // Only logged; the drawer does not change here.
                    case FLIPBOARD_ACCOUNT_LOGGED_IN:
                        ContentDrawerHandler.log.info("ContentDrawerActivity received FLIPBOARD_ACCOUNT_LOGGED_IN");
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Skips removal when onCreate stopped before subscribing or the handler is gone.
        if (drawerObserver != null && flipboardManager.getContentDrawerHandler() != null) {
            flipboardManager.getContentDrawerHandler().removeObserver(drawerObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity takes the new intent's extras, so its selection path replaces the old
        // one or resets it to null.
        readIntentExtras(intent);
    }

    public final void readIntentExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // Opened from discovery, the root adapter is told its data changed so the list redraws
        // with the same items.
        if (extras.getBoolean("opened_from_discovery", false)) {
            menuView.adapter.notifyDataSetChanged();
        }
        if (extras.containsKey("selection_path")) {
            selectionPath = extras.getString("selection_path");
        } else {
            selectionPath = null;
        }
    }

    /**
     * Replaces the root items and re-registers the click listener. With a selection path, the
     * first ConfigFolder whose remoteid equals it opens without animation and the search stops
     * there. The account lookup is only logged.
     */
    public void updateTopLevel(List<ContentDrawerListItem> items) {
        Account flipboardAccount = flipboardManager.getUser().getAccount("flipboard");
        LOG.debug("updateTopLevel flipboardAccount is %s", flipboardAccount);
        menuView.adapter.setItems(items);

        menuView.listView.setOnItemClickListener(this);

        if (items != null && selectionPath != null) {
            for (ContentDrawerListItem item : items) {
                if (item instanceof ConfigFolder && selectionPath.equals(((ConfigFolder) item).remoteid)) {
                    showFolderDrawer(item, false);
                    return;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        boolean drawerProcessedBackKey = false;

        // With a selection path from the intent, back clears it and closes the drawer opened at
        // that path.
        if (selectionPath != null) {
            selectionPath = null;
        } else {
            View currentView = drillDownFlipper.getChildAt(drillDownFlipper.getDisplayedChild());
            if (currentView instanceof ContentDrawerView &&
                    ((ContentDrawerView) currentView).listView != null &&
                    ((ContentDrawerView) currentView).listView.isEditing()) {
                drillDownFlipper.showPreviousAndRemove();
                drawerProcessedBackKey = true;
            } else if (!drillDownFlipper.isShowingFirst() && drillDownFlipper.getChildCount() > 0) {   // backpress within drill down views
                drillDownFlipper.showPreviousAndRemove();
                drawerProcessedBackKey = true;
            }
        }

        // by default, close drawer
        if (!drawerProcessedBackKey) {
            closeDrawer();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 3 with result code 1, the child at index 1 is cast to ContentDrawerView
        // and refilled with the children and titles of the handler's first type 3 folder in group
        // "featured".
        if (requestCode == 3 && resultCode == 1) {
            ContentDrawerView drawer = (ContentDrawerView) drillDownFlipper.getChildAt(1);
            for (ContentDrawerListItem item : FlipboardManager.instance.getContentDrawerHandler().getItems()) {
                if (item.getItemType() == 3 && ((ConfigFolder) item).isGroup("featured")) {
                    drawer.adapter.setItems(item.getChildren());
                    drawer.setTitles(item.getTitle(), item.getTitleSuffix());
                    break;
                }
            }
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Acts only on bundles carrying state_title, as written by onSaveInstanceState; it
        // replaces the whole stack, root included, with one drawer built from the bundle and
        // contentDrawerItems.
        if (savedInstanceState.containsKey("state_title")) {
            ContentDrawerView drawer = (ContentDrawerView) View.inflate(this, R.layout.content_drawer_menu, null);
            drawer.setTitles(savedInstanceState.getString("state_title"), savedInstanceState.getString("state_description"));
            drawer.listView.setOnItemClickListener(this);
            drawer.setItems(FlipboardManager.instance.contentDrawerItems);
            drawer.setServiceId(savedInstanceState.getString("state_service"));
            drawer.setPageKey(savedInstanceState.getString("state_pagekey"));
            drawer.setHasContent(savedInstanceState.getBoolean("state_has_content"));
            // A drawer saved without content gets its stored explanation back and shows the
            // no-content view in place of the empty container.
            if (!drawer.hasContent) {
                ((FLStaticTextView) drawer.findViewById(R.id.no_content_description)).setText(savedInstanceState.getString("state_no_content_text"));
                drawer.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                drawer.findViewById(R.id.empty_container).setVisibility(View.GONE);
            }
            drillDownFlipper.removeAllViews();
            drillDownFlipper.addView(drawer);
            // Animations are cleared so the rebuilt drawer appears without a transition.
            drillDownFlipper.setInAnimation(null);
            drillDownFlipper.setOutAnimation(null);
            drillDownFlipper.showNext();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only while a ContentDrawerView above the root is showing; the no-content text is
        // kept only when the drawer has none, and the page key only when set.
        if (!drillDownFlipper.isShowingFirst() && drillDownFlipper.getCurrentView() instanceof ContentDrawerView) {
            ContentDrawerView drawer = (ContentDrawerView) drillDownFlipper.getCurrentView();
            outState.putString("state_title", drawer.title);
            outState.putString("state_description", drawer.subtitle);
            outState.putBoolean("state_has_content", drawer.hasContent);
            if (!drawer.hasContent) {
                outState.putString("state_no_content_text", ((FLStaticTextView) drawer.findViewById(R.id.no_content_description)).getText().toString());
            }
            outState.putString("state_service", drawer.serviceId);
            if (drawer.pageKey != null) {
                outState.putString("state_pagekey", drawer.pageKey);
            }
            // only the items of the current drawer are kept
            FlipboardManager.instance.contentDrawerItems = drawer.adapter.getItems();
        }
    }

    /**
     * On phones the drawer is the whole activity, so closing it finishes the activity.
     */
    @Override
    public void closeDrawer() {
        finish();
    }
}
