/*
 * Shows the sections and folders of one service as a list, with that service's web links and a
 * sign-out action in the toolbar menu. newInstance packs the service id, page key and optional
 * title into arguments. onCreateView reads them, binds the views, sets the title and starts
 * loadSections, which asks Flap for the section list and fills the drawer's adapter. Tapping a
 * feed opens its section, and tapping a folder opens a service list for the folder's page key.
 * mServiceId and mIsGoogleReader are set in onCreateView and read later by the menu and the
 * sign-out dialog.
 */
package flipboard.gui.personal;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.cn.R;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.EditableListView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.model.UserService;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;

import java.util.List;

public class ServiceListFragment extends FlipboardFragment implements AdapterView.OnItemClickListener {

    /**
     * Service id taken from the arguments. It is null until onCreateView runs, and the menu, web
     * link lookup and logout calls all read it.
     */
    public String mServiceId;
    /**
     * True only when the service id is "googlereader". It switches the menu label and the dialog
     * to remove wording instead of sign-out.
     */
    public boolean mIsGoogleReader;

    /**
     * toolbar and serviceList are assigned by ButterKnife.bind in onCreateView and are null before
     * that.
     */
    public FLToolbar toolbar;

    public EditableListView serviceList;

    /**
     * The public no-argument constructor lets the framework recreate the fragment. All state
     * arrives through the arguments set by newInstance.
     */
    public ServiceListFragment() {

    }

    /**
     * title may be null, and onCreateView then falls back to the configured service name.
     */
    public static ServiceListFragment newInstance(@NonNull String serviceId, @NonNull String pageKey, @Nullable String title) {
        Bundle bundle = new Bundle();
        bundle.putString("service_id", serviceId);
        bundle.putString("pageKey", pageKey);
        bundle.putString("title", title);

        ServiceListFragment fragment = new ServiceListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Requests the section list for pageKey asynchronously. A non-empty result fills the drawer
     * through addItems, while an empty or failed result shows the no-items message.
     */
    public final void loadSections(final ContentDrawerView drawer, ConfigService configService, String pageKey) {
        User user = FlipboardManager.instance.getUser();
        FlipboardManager.instance.getFlap().requestSectionList(user, configService, pageKey,
                new Flap.SectionListObserver() {
                    // Adds the optional account row first, then sets the page key and appends each
                    // item in order. The work is posted with runOnUiThread because it changes the
                    // adapter.
                    public void addItems(final List<ContentDrawerListItem> contentDrawerListItems,
                                  final String pageKey, final Account account) {
                        FlipboardManager.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (account != null) {
                                    drawer.adapter.addItem(account);
                                }
                                drawer.setPageKey(pageKey);
                                for (ContentDrawerListItem item : contentDrawerListItems) {
                                    drawer.adapter.addItem(item);
                                }
                            }
                        });
                    }

                    @Override
                    public void notifySuccess(SectionListResult sectionListResult) {

                        List<ContentDrawerListItem> items = sectionListResult.getItems();

                        // A null item list and an empty one are treated alike.
                        if (items == null || items.isEmpty()) {
                            drawer.setEmptyMessage(R.string.no_items, false);
                        } else if (configService.id.equals("flipboard")) {
                            addItems(items, sectionListResult.pageKey, FlipboardManager.instance.getUser().getAccountForService("flipboard"));
                        } else {
                            addItems(items, sectionListResult.pageKey, null);
                        }
                    }

                    @Override
                    public void notifyFailure(String errorMessage) {
                        // A failure shows the same message as an empty result, and the error text
                        // is not displayed.
                        drawer.setEmptyMessage(R.string.no_items, false);
                    }
                }
        );

    }

    /**
     * Builds one of three confirmations: remove for "googlereader", sign-out with an app reset for
     * "flipboard", or sign-out of just this service otherwise. Pursed users get no dialog at all.
     */
    public void showSignOutDialog() {
        boolean isPursedUser = FlipboardManager.instance.isPursedUser();
        if (isPursedUser) {
            return;
        }
        // The service name fills the title and message formats used by the sign-out branches.
        String name = FlipboardManager.instance.getConfigService(mServiceId).getName();
        final FlipboardActivity activity = (FlipboardActivity) getActivity();
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setNegativeTextRes(R.string.cancel_button);
        if (mIsGoogleReader) {
            dialog.setTitle(activity.getString(R.string.confirm_remove_gr_title));
            dialog.setMessage(activity.getString(R.string.confirm_remove_gr_msg));
            dialog.setPositiveTextRes(R.string.remove_button);
            dialog.setResponse(new FLDialogAdapter() {
                @Override
                public void onPositiveClicked(DialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                    FlipboardManager.instance.logoutService(mServiceId);
                    getActivity().finish();
                }
            });
        } else {
            dialog.setTitle(Format.format(activity.getString(R.string.confirm_sign_out_title_format), name));
            dialog.setPositiveTextRes(R.string.sign_out);
            // The null check means a missing service id falls through to the per-service sign-out
            // branch.
            if (mServiceId != null && mServiceId.equals("flipboard")) {
                dialog.setMessageRes(R.string.confirm_sign_out_msg_flipboard);
                dialog.setResponse(new FLDialogAdapter() {
                    @Override
                    public void onPositiveClicked(DialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                        // Signing out of "flipboard" finishes this screen and restarts the app
                        // through resetAppWithRestart instead of logging out a single service.
                        activity.finish();
                        FlipboardManager.instance.resetAppWithRestart((FlipboardActivity) getActivity());
                    }
                });
            } else {
                dialog.setMessage(Format.format(activity.getString(R.string.confirm_sign_out_msg_format), name));
                dialog.setResponse(new FLDialogAdapter() {
                    @Override
                    public void onPositiveClicked(DialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                        // Logs out only this service, then finishes the activity that shows its
                        // lists.
                        FlipboardManager.instance.logoutService(mServiceId);
                        getActivity().finish();
                    }
                });
            }
        }
        dialog.show(activity.getSupportFragmentManager(), "sign_out");
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the activity or by earlier passes, so the menu holds only what is
        // added below.
        menu.clear();

        // Add web links
        final SparseArray<String> linkUrls = new SparseArray<>();
        // Each link title becomes a menu item, and its URL is keyed by the title's hashCode. Two
        // links with the same title share one key, so the later URL replaces the earlier one.
        for (UserService.WebLink link : FlipboardManager.instance.getUser().getWebLinks(mServiceId)) {
            menu.add(link.title);
            linkUrls.put(link.title.hashCode(), link.url);
        }
        // The link listener is registered only when at least one web link exists.
        if (linkUrls.size() > 0) {
            toolbar.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Looks the URL up by the clicked item's title hash. Items with no matching
                    // URL, such as sign-out, return false and are not consumed here.
                    int itemId = item.getTitle().hashCode();
                    if (item.getTitle() != null && linkUrls.get(itemId) != null) {
                        FlipboardUtil.openDetailUrl(getActivity(), linkUrls.get(itemId), false);
                        return true;
                    }
                    return false;
                }
            });

        }
        // The sign-out item gets a fixed id, so its listener matches it whatever its label. The
        // label reads remove for "googlereader".
        menu.add(0, R.id.menu_sign_out, 0, mIsGoogleReader ? R.string.remove_button : R.string.sign_out);
        toolbar.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_sign_out) {
                    showSignOutDialog();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is the ContentDrawerView that loadSections later fills, and binding
        // against it sets toolbar and serviceList.
        ContentDrawerView rootView = (ContentDrawerView) View.inflate(getActivity(), R.layout.content_drawer_menu, null);
        ButterKnife.bind(this, rootView);

        // Binding must come first, because toolbar is used here and in onCreateOptionsMenu, which
        // setHasOptionsMenu causes the framework to call.
        getFlipboardActivity().setSupportActionBar(toolbar);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        mServiceId = args.getString("service_id");
        ConfigService configService = FlipboardManager.instance.getConfigService(mServiceId);

        serviceList.setOnItemClickListener(this);

        String title = args.getString("title");
        if(title == null) {
            title = configService.getName();
        }
        toolbar.setTitle(title);
        // Set here so the menu and the sign-out dialog, both built later, pick the right wording.
        mIsGoogleReader = mServiceId.equals("googlereader");
        loadSections(rootView, configService, args.getString("pageKey"));
        return rootView;
    }

    @Override
    public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        // Every row is treated as a SectionListItem. Types other than "feed" and "folder" do
        // nothing.
        ContentDrawerListItem item = (ContentDrawerListItem)serviceList.getItemAtPosition(position);
        SectionListItem sectionListItem = (SectionListItem) item;

        if (sectionListItem.type.equals("feed")) {
            // Reuses a section the user already has whose id matches by auth prefix. Otherwise a
            // section is built from the item and added as a transient section before it is opened.
            Section section = FlipboardManager.instance.getUser().findSectionWithAuthPrefix(sectionListItem.remoteid.toString());

            if (section == null) {
                section = Section.getSection(item);
                FlipboardManager.instance.getUser().addTransientSection(section);
            }
            ActivityUtil.INSTANCE.openSection(getActivity(), section, "toc");
        } else if (sectionListItem.type.equals("folder")) {
            // Folders without a page key are ignored. Otherwise the folder's own service, page key
            // and title open the nested list.
            if (sectionListItem.pageKey != null) {
                ConfigService service = FlipboardManager.instance.getConfigService(sectionListItem.service);
                ActivityUtil.INSTANCE.openServiceList(getActivity(), service, sectionListItem.pageKey, sectionListItem.getTitle());
            }
        }
    }
}
