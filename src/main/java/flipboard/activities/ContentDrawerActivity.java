/*
 * Base activity for the content drawer, a stack of drill-down list views held in drillDownFlipper
 * and shared by phone and tablet subclasses that supply closeDrawer. List taps reach onItemClick,
 * which either pushes a new ContentDrawerView (a folder's children, a service's lists or a
 * remotely loaded section list) or leaves the drawer to open a section or a service login. Remote
 * lists come through loadSectionList, whose callbacks post every view change to the main thread.
 * onStop caches the instance state in FlipboardManager.launchBundle, and restoreState replays it
 * once, on a fresh start after the drawer handler has loaded.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLToast;
import flipboard.gui.FLViewFlipper;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Account;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.util.ActivityUtil;
import flipboard.util.Log;

import java.util.List;

/**
 * This activity is used on both tablet and phone versions of the app.
 */
public abstract class ContentDrawerActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {

    /**
     * Shared logger tagged "contentdrawer"; the phone subclass logs through it too.
     */
    public static Log LOG = Log.getLog("contentdrawer");

    /**
     * Stack of drawer views: index 0 is the root list and each drill-down adds a child after it.
     * Assigned in initViews, so every method touching it needs initViews to have run first.
     */
    public FLViewFlipper drillDownFlipper;

    /**
     * Starts the intent from the given activity; on tablets it also overrides the pending
     * transition with a slide-in enter animation and -1 for the exit animation.
     */
    public static void startActivityWithTransition(Activity fromActivity, Intent intent) {
        fromActivity.startActivity(intent);
        if (FlipboardApplication.instance.isTablet()) {
            fromActivity.overridePendingTransition(R.anim.slide_in_from_end, -1);
        }
    }

    /**
     * Opens the device-specific drawer with a selection_path extra, which the phone activity
     * matches against top-level folder remote ids. The path "profile" also adds an
     * extra_open_to_category extra naming the favorites category. selectionPath must not be null,
     * as equals is called on it.
     */
    public static void openSelectionPath(Activity fromActivity, String selectionPath) {
        Intent intent = createDrawerIntent(fromActivity);
        intent.putExtra("selection_path", selectionPath);
        if (selectionPath.equals("profile")) {
            intent.putExtra("extra_open_to_category", "content_drawer_category_favorites");
        }
        startActivityWithTransition(fromActivity, intent);
    }

    /**
     * Binds drillDownFlipper, then asks the drawer handler to refresh its items; the phone
     * subclass fills the root list when the handler notifies its observers.
     */
    public void initViews() {
        drillDownFlipper = (FLViewFlipper) findViewById(R.id.content_drawer_drill_down_view_flipper);

        flipboardManager.getContentDrawerHandler().refreshItems();
    }

    /**
     * Each subclass decides how the drawer goes away; the phone version finishes the activity.
     */
    public abstract void closeDrawer();

    @Override
    public String getUsageName() {
        return "content_guide";
    }

    /**
     * Offline, it only shows an error toast. Otherwise it builds the section intent from the
     * remote id, on tablets closes the drawer and flags the intent to finish other section
     * activities, and adds the section to the user's sections when no section with that remote id
     * is there yet, all before starting the intent.
     */
    public void openSection(Section section, String source) {
        if (!NetworkManager.instance.isConnected()) {
            FLToast.showError(this, getString(R.string.network_not_available));
            return;
        }

        Intent intent = ActivityUtil.INSTANCE.getSectionIntent(this, section.getRemoteId(), source);

        if (FlipboardApplication.instance.isTablet()) {
            closeDrawer();
            intent.putExtra("should_finish_other_section_activites", true);
        }
        if (flipboardManager.getUser().findSection(section.getRemoteId()) == null) {
            flipboardManager.getUser().addSection(section);
        }

        startActivity(intent);
    }

    /**
     * Same connectivity guard as openSection; then ServiceLoginActivity is started for the service
     * id, tagged with the social-pane origin, after the drawer is closed.
     */
    public void openServiceLogin(ConfigService service) {
        if (!NetworkManager.instance.isConnected()) {
            FLToast.showError(this, getString(R.string.network_not_available));
            return;
        }

        Intent loginIntent = new Intent(this, ServiceLoginActivity.class);
        loginIntent.putExtra("service", service.id);
        loginIntent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialPane");
        closeDrawer();
        startActivity(loginIntent);
    }

    /**
     * Request code 7737 is the one onActivityResult checks to finish this activity.
     */
    public void createAccount(View v) {
        LOG.debug("on click create button view %s", v);
        startActivityForResult(ActivityUtil.INSTANCE.getCreateAccountIntent(this, false, null,
                "content_guide"), 7737);
    }

    public void login(View v) {
        LOG.debug("on click login button view %s", v);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from account creation finishes the drawer; every result still reaches
        // the superclass.
        if (requestCode == 7737 && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Click handler for brick views: the view's tag must hold a ContentDrawerListItem, from which
     * a Section is built and opened with source "contentGuide".
     */
    public void onBrickClicked(View v) {
        ContentDrawerListItem item = (ContentDrawerListItem) v.getTag();
        Section s = Section.getSection(item);
        openSection(s, "contentGuide");
    }

    /**
     * Shared click handler for every drawer list, since each drawer created here registers this
     * activity as its listener.
     */
    @Override
    public void onItemClick(@NonNull AdapterView<?> adapterView, @NonNull View view, int position, long id) {
        // Reports the click to the applog tracker before any handling, so disabled items are
        // tracked too.
        Tracker.onItemClick(adapterView, view, position, id);
        ContentDrawerListItem item = (ContentDrawerListItem) adapterView.getAdapter().getItem(position);
        // Disabled items open nothing; when they name a service, the limited-access alert for it
        // is shown instead.
        if (item.isDisabled()) {
            if (item.getService () != null)
                FlipboardManager.instance.tryShowLimitedAccessAlert(this, item.getService(), true, null);
            return;
        }
        // Any item with children, whatever its type, becomes a folder drawer pushed onto the
        // stack; only childless items reach the type switch.
        if (item.getChildren() != null) {
            showFolderDrawer(item, true);
        } else {
            switch (item.getItemType()) {
                // Type 8 items are cast to SectionListItem: "feed" opens the section, and "folder"
                // with a page key pushes an empty drawer and fills it from the remote list for
                // that key. Other type values, or a folder without a page key, do nothing.
                case 8:
                    SectionListItem sectionItem = (SectionListItem) item;

                    if (sectionItem.type.equals("feed")) {
                        openSection(Section.getSection(item), "contentGuide");
                    } else if (sectionItem.type.equals("folder") && sectionItem.pageKey != null) {
                        ConfigService service = FlipboardManager.instance.getConfigService(sectionItem.service);
                        // The drawer is pushed before loading starts, so it is on the stack when
                        // results are appended.
                        ContentDrawerView drawer = (ContentDrawerView) View.inflate(this, R.layout.content_drawer_menu, null);
                        drawer.listView.setOnItemClickListener(this);
                        drillDownFlipper.addAndShowNext(drawer);
                        loadSectionList(drawer, service, sectionItem.pageKey);
                    }
                    break;
                // Type 5 items are cast to ConfigService; showServiceDrawer picks between a list,
                // an account view and a login screen.
                case 5:
                    showServiceDrawer((ConfigService) item, true);
                    break;
                // Type 4 opens its section directly; types not listed in this switch are ignored.
                case 4:
                    openSection(Section.getSection(item), "contentGuide");
                    break;

            }
        }
    }

    @Override
    public void onStop() {
        // cache the current state so that restoreState can restore it later
        Bundle stateBundle = new Bundle();
        onSaveInstanceState(stateBundle);
        // The phone subclass writes its top drawer into this bundle and stores that drawer's items
        // in contentDrawerItems, both of which restoreState consumes.
        FlipboardManager.instance.launchBundle = stateBundle;
        super.onStop();
    }

    /**
     * Requests the section list for the service and page key and fills the given drawer when the
     * answer comes. A null or empty item list, or a failure, shows the no-items message instead.
     * For service id "flipboard" the user's account with that id is placed ahead of the items.
     */
    public void loadSectionList(ContentDrawerView drawer, final ConfigService service, final String pageKey) {
        final User user = FlipboardManager.instance.getUser();
        FlipboardManager.instance.getFlap().requestSectionList(user, service, pageKey, new Flap.SectionListObserver() {
            @Override
            public void notifySuccess(SectionListResult response) {
                List<ContentDrawerListItem> items = response.getItems();
                if (items == null || items.isEmpty()) {
                    FlipboardManager.instance.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            drawer.setEmptyMessage(R.string.no_items, false);
                        }
                    });
                } else {
                    Account accountToRefresh = null;
                    if (service.id.equals("flipboard")) {
                        accountToRefresh = FlipboardManager.instance.getUser().getAccount("flipboard");
                    }
                    // Calls the three-argument overload below, not this method again.
                    notifySuccess(items, response.pageKey, accountToRefresh);
                }
            }

            @Override
            public void notifyFailure(String errorMessage) {
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        drawer.setEmptyMessage(R.string.no_items, false);
                    }
                });

            }

            // Adds the account first when given, stores the page key from the response, then
            // appends each item in order; nothing is cleared, so items add to what the drawer
            // already holds.
            public void notifySuccess(@NonNull final List<ContentDrawerListItem> items, @Nullable final String pageKey, @Nullable final Account accountToRefresh) {
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (accountToRefresh != null) {
                            drawer.adapter.addItem(accountToRefresh);
                        }
                        drawer.setPageKey(pageKey);
                        for (ContentDrawerListItem item : items) {
                            drawer.adapter.addItem(item);
                        }
                    }
                });
            }

        });
    }

    /**
     * Acts only on a fresh start (null saved state) and only once the drawer handler has loaded;
     * then it replays the bundle cached by onStop through onRestoreInstanceState.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            if (flipboardManager.getContentDrawerHandler().loaded) {
                Bundle launchBundle = FlipboardManager.instance.launchBundle;
                if (launchBundle != null) {
                    onRestoreInstanceState(launchBundle);
                    // clear launchBundle and contentDrawerItems so that we don't restore twice.
                    FlipboardManager.instance.launchBundle = null;
                    FlipboardManager.instance.contentDrawerItems = null;
                }
            }
        }
    }

    public void consume(View v) {
        // consume click so it is not passed down to the views below
    }

    /**
     * Three outcomes by account: if the user has an account for the service id, a drawer for it is
     * added and shown; with no account and id "flipboard", an account view is added and shown;
     * otherwise the service login screen opens.
     */
    public void showServiceDrawer(ConfigService service, boolean addToStack) {
        if (FlipboardManager.instance.getUser().getAccount(service.id) != null) {
            ContentDrawerView drawer = (ContentDrawerView) View.inflate(this, R.layout.content_drawer_menu, null);
            drawer.setServiceId(service.id);

            // With addToStack the flipper pushes and shows the drawer; otherwise it is only
            // appended and shown further down.
            if (addToStack) {
                drillDownFlipper.addAndShowNext(drawer);
            } else {
                drillDownFlipper.addView(drawer);
            }

            // Readable services load their lists with page key "getMyLists?service=" plus the id;
            // others get the not-supported text with the service name filled in three times, and
            // the drawer is marked as having no content.
            if (service.canRead) {
                loadSectionList(drawer, service, "getMyLists?service=" + service.id);
            } else {
                ((FLStaticTextView) drawer.findViewById(R.id.no_content_description)).setText(
                        Format.format(getString(R.string.account_info_service_not_support_read), service.getName(), service.getName(), service.getName()));
                drawer.hasContent = false;
                drawer.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                drawer.findViewById(R.id.empty_container).setVisibility(View.GONE);
            }
            drawer.setTitles(service.getName(), service.getDescription());

            drawer.listView.setOnItemClickListener(this);

            // Switches to the drawer explicitly, which the addView branch relies on, since
            // appending alone does not show it.
            drillDownFlipper.setDisplayedChild(drillDownFlipper.indexOfChild(drawer));
        } else if (service.id.equals("flipboard")) {
            ContentDrawerHandler.log.info("log in to flipboard service");
            View accountView = View.inflate(this, R.layout.content_drawer_account, null);
            drillDownFlipper.addView(accountView);
            drillDownFlipper.setDisplayedChild(drillDownFlipper.indexOfChild(accountView));
        } else {
            ContentDrawerHandler.log.info("log in to non-flipboard service");
            openServiceLogin(service);
        }
    }

    /**
     * Builds a drawer whose items are the given item's children. Type 3 items are cast to
     * ConfigFolder: a non-null categoryTitle replaces the name as the title, and the "_favorites_"
     * group has its header action cleared. Returns the drawer so callers can keep using it.
     */
    public ContentDrawerView showFolderDrawer(ContentDrawerListItem item, boolean addToStack) {
        ContentDrawerView drawer = (ContentDrawerView) View.inflate(this, R.layout.content_drawer_menu, null);
        String title = item.getItemType() == 3 ? ((ConfigFolder) item).categoryTitle : null;
        drawer.setTitles(title == null ? item.getName() : title, item.getDescription());
        drawer.setServiceId(item.getService());
        drawer.adapter.setItems(item.getChildren());

        drawer.listView.setOnItemClickListener(this);

        if (item.getItemType() == 3 && ((ConfigFolder) item).isGroup("_favorites_")) {
            drawer.setHeaderAction(null, false);
        }
        // With addToStack false the drawer is appended and jumped to directly; the phone
        // updateTopLevel uses this path.
        if (addToStack) {
            drillDownFlipper.addAndShowNext(drawer);
        } else {
            drillDownFlipper.addView(drawer);
            drillDownFlipper.setDisplayedChild(drillDownFlipper.indexOfChild(drawer));
        }
        return drawer;
    }

    /**
     * Picks the tablet or phone subclass from the application's isTablet flag; openSelectionPath
     * launches through here.
     */
    public static Intent createDrawerIntent(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, FlipboardApplication.instance.isTablet() ? ContentDrawerTabletActivity.class : ContentDrawerPhoneActivity.class);
        return intent;
    }
}
