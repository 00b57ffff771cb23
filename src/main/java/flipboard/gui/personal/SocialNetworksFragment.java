/*
 * Lists the services a user can connect. Linked accounts appear under a your-accounts header, and
 * services still open for sign-in follow under an add-account header. onCreateView sets up the
 * adapter and starts watching "services.json" and the user. Each parsed services file and each
 * account change rebuilds the rows through buildItems and posts them to the adapter on the UI
 * thread. Tapping an unlinked service starts login, and tapping a linked one opens its lists.
 * onDestroyView removes both observers that onCreateView registered.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardPageFragment;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.ContentDrawerListItemAdapter;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigService;
import flipboard.model.ConfigServices;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemBase;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.service.Account;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List of social networks Flipboard has integration with
 */
public class SocialNetworksFragment extends FlipboardPageFragment
        implements RemoteWatchedFile.Observer, AdapterView.OnItemClickListener,
        Observer<User, User.Message, Object> {

    /**
     * Argument key for the tab flag; newInstance writes it and onCreate reads it.
     */
    private static final String ARGUMENT_IS_TAB = "argument_is_tab";

    /**
     * When true, resuming this page submits an enter usage event of type "accounts".
     */
    public boolean mIsTab;
    public ContentDrawerListItemAdapter mAdapter;
    public RemoteWatchedFile mRemoteWatchedFile;
    /**
     * The last filtered service list. It is null until the first onData arrives, and onChanged
     * skips rebuilding while it is null.
     */
    public List<ConfigService> mServices;

    public SocialNetworksFragment() {

    }

    public static SocialNetworksFragment newInstance(boolean isTab) {
        SocialNetworksFragment result = new SocialNetworksFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARGUMENT_IS_TAB, isTab);
        result.setArguments(arguments);
        return result;
    }

    @Override
    public void onData(String json, byte[] bytes, boolean isLatest) throws IOException {
        // Parses the watched file's bytes; a null parse result is reported as an IOException.
        ConfigServices services = JsonSerializationWrapper.readFromBytes(bytes, ConfigServices.class);
        if (services == null) {
            throw new IOException("Bad data in services.json");
        }

        // Stored so that account changes can rebuild the list without waiting for the file again.
        mServices = FlipboardManager.instance.filterServices(services.services);

        final List<ContentDrawerListItem> items = buildItems(mServices);
        // Rows are built on the calling thread, and only setItems is posted to the UI thread.
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setItems(items);
            }
        });
    }

    /**
     * Maintenance and failure only log, so the list keeps whatever rows it already shows.
     */
    @Override
    public void onMaintenance(String reason) {
        Log.main.info("Loading service failed due to maintenance");
    }

    @Override
    public void notifyFailure(String error) {
        Log.main.info("Loading services failed");
    }

    @Override
    public void onResumeFlip(boolean isLatest) {
        super.onResumeFlip(isLatest);
        // Only the tab variant reports entering the accounts page.
        if (mIsTab) {
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.toc)
                    .set(UsageEvent.CommonEventData.type, "accounts")
                    .submit();
        }
    }

    /**
     * Works in two passes over services. Example: A (showSignIn, linked), B (showSignIn, not
     * linked) and "googlereader" (showSignIn, not linked) give the accounts header and A's row
     * with the account icon, then the add-account header and B. "googlereader" is dropped because
     * it has no account.
     */
    public List<ContentDrawerListItem> buildItems(List<ConfigService> services) {
        // Build the list of services available to the user to sign in with
        final List<ConfigService> signInSupported = new ArrayList<ConfigService>(services.size());
        for (ConfigService service : services) {
            // "flipboard" is never offered for sign-in, and a service with showSignIn false
            // appears only once it is linked.
            if (service.showSignIn && !service.id.equals("flipboard")) {
                signInSupported.add(service);
            }
        }

        List<ContentDrawerListItem> items = new ArrayList<ContentDrawerListItem>(services.size());

        boolean addAccountsHeaderNeeded = true;
        User user = FlipboardManager.instance.getUser();
        for (ConfigService service : services) {
            Account account = user.getAccountForService(service.id);
            ContentDrawerHandler.log.debug("    service %s: logged in = %s", service.id, account != null);
            // An unlinked "googlereader" is neither listed nor offered for sign-in.
            if (account == null && service.id.equals("googlereader")) {
                signInSupported.remove(service);
                continue;
            }

            if (account != null && !service.id.equals("flipboard")) {
                // A linked row shows the account's icon and description with round clipping
                // instead of the service's own.
                ContentDrawerListItemBase item = service.copy();
                item.icon = String.valueOf(account.getIcon());
                item.clipRound = true;
                item.description = String.valueOf(account.getDescription());
                // This should add the account header exactly when the first account is added
                if (addAccountsHeaderNeeded) {
                    String accountsTitle = String.valueOf(FlipboardApplication.instance.getString(R.string.your_accounts));
                    items.add(new ContentDrawerListItemHeader(accountsTitle, null));
                    addAccountsHeaderNeeded = false;
                }
                items.add(item);
                // Removing the linked service keeps it out of the add-account group.
                signInSupported.remove(service);
            }
        }

        // The add-account header appears only when at least one service is left to offer, and its
        // rows are the service objects themselves.
        if (signInSupported.size() > 0) {
            String addAccountTitle = FlipboardApplication.instance.getString(R.string.add_account_section_title);
            items.add(new ContentDrawerListItemHeader(addAccountTitle, null));
            items.addAll(signInSupported);
        }
        return items;
    }

    @Override
    public void onChanged(User user, User.Message message, Object arg) {
        // Only account additions and removals rebuild the list; other user messages are ignored.
        if (message == User.Message.ACCOUNT_ADDED || message == User.Message.ACCOUNT_REMOVED) {
            FlipboardManager.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Before the first services file arrives there is no list to rebuild from.
                    if (mServices != null) {
                        mAdapter.setItems(buildItems(mServices));
                    }
                }
            });
        }
    }

    /**
     * Without network a failure toast is shown and no login screen opens. Otherwise the service id
     * and the social-pane origin go into the login intent.
     */
    public void startLogin(ConfigService item) {
        if (!NetworkManager.instance.canUseNetwork()) {
            FLToast.showFailureToast(getFlipboardActivity(), getString(R.string.network_not_available));
        } else {
            Intent i = new Intent(getActivity(), ServiceLoginActivity.class);
            i.putExtra("service", item.id);
            i.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialPane");
            startActivity(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        mIsTab = arguments.getBoolean(ARGUMENT_IS_TAB);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlipboardActivity activity = getFlipboardActivity();
        // The layout's root is a ListView, and its dividers are removed entirely.
        ListView root = (ListView) View.inflate(activity, R.layout.left_drawer_listview, null);
        root.setDivider(null);
        root.setDividerHeight(0);
        // The adapter starts without rows and is filled when onData calls setItems.
        mAdapter = new ContentDrawerListItemAdapter(activity, null);
        root.setAdapter(mAdapter);

        // The returned handle is kept so that onDestroyView can remove this observer. The user
        // observer is removed there too.
        mRemoteWatchedFile = FlipboardManager.instance.watchFile("services.json", this);
        FlipboardManager.instance.getUser().addObserver(this);

        root.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRemoteWatchedFile.removeObserver(this);
        FlipboardManager.instance.getUser().removeObserver(this);
    }

    @Override
    public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        final ConfigService item = (ConfigService) mAdapter.getItem(position);
        User user = FlipboardManager.instance.getUser();
        // A missing account means login; an existing one opens the service's lists.
        Account account = user.getAccountForService(item.id);
        if (account == null) {
            // For these three service ids, a user who has no flipboard account must confirm before
            // login starts, and only the positive button starts it.
            List<String> FlipboardIDRequired = Arrays.asList("googleplus", "facebook", "twitter");
            boolean noFlipboardAccount = user.hasNoFlipboardAccount();
            if (noFlipboardAccount && FlipboardIDRequired.contains(item.id)) {
                String accountMsg1 = String.format(getString(R.string.create_account_from_social_network_by_continuing), item.getName());
                FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                dialog.setMessage(accountMsg1);
                dialog.setPositiveTextRes(R.string.ok_button);
                dialog.setNegativeTextRes(R.string.not_now_button);
                dialog.setResponse(new FLDialogAdapter() {
                    @Override
                    public void onPositiveClicked(DialogFragment dialogFragment) {
                        startLogin(item);
                    }
                });
                dialog.show(getFragmentManager(), "alert_dialog");
            } else {
                startLogin(item);
            }
        } else {
            // Example: service id "twitter" gives the page key "getMyLists?service=twitter",
            // opened with a null title.
            String pageKey = "getMyLists?service=" + item.id;
            ActivityUtil.INSTANCE.openServiceList(getActivity(), item, pageKey, null);
        }
    }
}
