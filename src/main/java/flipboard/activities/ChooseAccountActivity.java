/*
 * Lets the user pick which logged-in account to share with and, for services with share targets,
 * which targets to post to, then returns that choice as the activity result. onCreate builds a
 * list of account rows and rows for services that are not logged in, and shows it as the root
 * screen of a ChooseAccountViewFlipper. Checking an account whose service supports share targets
 * pushes a second list that requestShareLists fills asynchronously. selectedAccount and
 * shareTargets are shared state: selectAccount and toggleShareTarget write them, the Adapter reads
 * them when binding checkboxes, and finish packs them into the result Intent.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.ConfigService;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;
import flipboard.util.share.ShareHelper;
import flipboard.util.share.SocialHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ChooseAccountActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    /**
     * The account whose id finish returns; while it is null, finish reports RESULT_CANCELED.
     */
    public Account selectedAccount;
    /**
     * Selected targets, keyed by remote id with the display name as value; null until the first
     * toggle, and reset to null by selectAccount whenever the account changes.
     */
    public Map<String, Object> shareTargets;
    /**
     * Stack of list screens whose child 0 is the account list; back presses pop it until that root
     * is showing.
     */
    public ChooseAccountViewFlipper viewFlipper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate may already have finished the activity, so nothing is built in that
        // case.
        if (isFinishing()) {
            return;
        }

        // The caller passes the preferred account id and any earlier target selection through the
        // Intent under the same extras that finish writes back.
        String currentAccountAuthor = getIntent().getStringExtra("flipboard.extra.selectedAccount");
        Map<String, Object> oldShareTargets = ShareHelper.getSelectedShareTargets(getIntent());

        // Add logged in accounts.
        List<AccountItem> list = new ArrayList<>();
        AccountItem current = null;
        // Only services that can compose and have an account on the user are listed; current
        // becomes the first one whose account id matches the requested author.
        for (ConfigService service : flipboardManager.getLoggedInServices()) {
            Account account = flipboardManager.getUser().getAccount(service.id);
            if (account != null && service.canCompose) {
                ConfigService accountService = flipboardManager.getConfigService(account.getService());
                AccountItem item = new AccountItem(account, accountService);
                list.add(item);
                if (current == null && account.getAccountId().equals(currentAccountAuthor)) {
                    current = item;
                }
            }
        }
        // The header is appended last on purpose: the reverse below moves it to the front and
        // flips the account order, so [A, B, header] becomes [header, B, A].
        if (list.size() > 0) {
            list.add(AccountItem.createHeader(getResources().getString(R.string.your_accounts)));
        }

        // Rearrange and add service items that are not logged in.
        Collections.reverse(list);
        boolean header = false;
        // Composable services that are not logged in follow, and the header flag makes sure their
        // section title is added once, before the first such row.
        for (ConfigService service : flipboardManager.getServiceMap().values()) {
            if (service.canCompose) {
                if (!flipboardManager.getLoggedInServices().contains(service)) {
                    if (!header) {
                        list.add(AccountItem.createHeader(getResources().getString(R.string.add_account_section_title)));
                        header = true;
                    }
                    list.add(new AccountItem(service));
                }
            }
        }

        // Empty means no service can compose at all, so there is nothing to choose and the
        // activity finishes, canceled because no account is selected.
        if (list.isEmpty()) {
            log.warn("No services logged in");
            finish();
            return;
        }

        // Falls back to the first row, which after the reversal is a header whenever any account
        // was added; a header row carries no account.
        if (current == null) {
            current = list.get(0);
        }

        // selectAccount runs first because it clears shareTargets; restoring targets before it
        // would lose them.
        selectAccount(current.account);
        // Targets from the Intent win; otherwise the account's own saved selection is used.
        if (oldShareTargets == null && selectedAccount != null) {
            oldShareTargets = selectedAccount.getSelectedShareTargets();
        }
        if (oldShareTargets != null) {
            for (Entry<String, Object> entry : oldShareTargets.entrySet()) {
                // Replaying through toggleShareTarget keeps the service's rules, so a service
                // without multiple targets ends up holding only the last entry.
                toggleShareTarget(entry.getKey(), entry.getValue().toString(), current.service);
            }
        }

        viewFlipper = new ChooseAccountViewFlipper(this);

        View accountsView = View.inflate(this, R.layout.choose_account_screen, null);
        FLToolbar toolbar = accountsView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.account_chooser_vc_title);

        Adapter adapter = new Adapter(this, list);
        ListView listview = accountsView.findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);

        viewFlipper.pushView(accountsView, adapter);

        setContentView(viewFlipper);
    }

    /**
     * ViewFlipper used as a navigation stack, with adapters kept as a parallel list to the pushed
     * screens.
     */
    public class ChooseAccountViewFlipper extends ViewFlipper {
        public List<Adapter> adapters = new ArrayList<>();

        public ChooseAccountViewFlipper(Context context) {
            super(context);
        }

        /**
         * Pops the top screen. Example: children [root, items] with items showing at index 1;
         * showPrevious moves to index 0 and removeViews(1, 2 - 1) drops the items screen. The
         * popped adapter is notified so its rows rebind with the current selection.
         */
        public void popAdapter() {
            FlipboardUtil.assertUiThread("ChooseAccountActivity:animateBack");
            int last = adapters.size() - 1;
            Adapter old_adapter = adapters.remove(last);
            old_adapter.notifyDataSetChanged();

            setInAnimation(ChooseAccountActivity.this, R.anim.slide_in_from_start);
            setOutAnimation(ChooseAccountActivity.this, R.anim.slide_out_to_end);

            int index = indexOfChild(getCurrentView());
            showPrevious();
            removeViews(index, getChildCount() - index);
        }

        /**
         * The first push only adds the root view; later pushes slide the new screen in from the
         * end and show it.
         */
        public void pushView(View view, Adapter adapter) {
            adapters.add(adapter);
            addView(view);
            if (getChildCount() > 1) {
                setInAnimation(ChooseAccountActivity.this, R.anim.slide_in_from_end);
                setOutAnimation(ChooseAccountActivity.this, R.anim.slide_out_to_start);
                showNext();
            }
        }

        /**
         * Tells you if this view is the root of the stack.
         *
         * @return true if the view is at the root of the stack, false if not.
         */
        public boolean isAtRoot() {
            return indexOfChild(getCurrentView()) == 0;
        }
    }

    /**
     * Rows for services that are not logged in carry their AccountItem as the view tag; every
     * other row has a null tag and is handled by toggling its checkbox.
     */
    @Override
    public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        // Clicks are ignored while the manager reports touch tracking.
        if (FlipboardManager.instance.isTouchTracking()) {
            return;
        }
        Object tag = view.getTag();
        if (tag != null && tag instanceof AccountItem) {
            AccountItem item = (AccountItem) tag;
            if (item.type == AccountItem.Type.nonaccountservice) {
                SocialHelper.showLoginAlert(this, item.service, new SocialHelper.ServiceLoginObserver() {
                    @Override
                    public void onLoginResult(boolean success, ConfigService configService) {
                        // On a successful login the new account is selected, its saved targets
                        // copied, and the activity finishes at once with that account as the
                        // result.
                        if (success) {
                            Account account = flipboardManager.getUser().getAccount(configService.id);
                            if (account != null) {
                                selectAccount(account);
                                shareTargets = selectedAccount.getSelectedShareTargets();
                                finish();
                            }
                        }
                    }
                });
                return;
            }
        }

        // Toggling the checkbox fires the listener set in getView, which holds the real selection
        // logic, so a tap anywhere on the row behaves like a tap on the box.
        CheckBox checkbox = view.findViewById(R.id.checkbox);
        if (checkbox != null) {
            checkbox.toggle();
        }
    }

    @Override
    public void finish() {
        if (selectedAccount == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("flipboard.extra.selectedAccount", selectedAccount.getAccountId());
            ShareHelper.putSelectedShareTargets(data, shareTargets);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    public boolean hasShareTargets() {
        return shareTargets != null && shareTargets.size() > 0;
    }

    public boolean isShareTargetSelected(String remoteid) {
        return shareTargets != null && shareTargets.containsKey(remoteid);
    }

    public boolean selectShareTarget(SectionListItem item, ConfigService service) {
        return toggleShareTarget(JavaUtil.toStringOrNull(item.remoteid), item.getName(), service);
    }

    /**
     * Returns true only when the map changed. A new id is added, after clearing the map for
     * services without multiple targets. A selected id is removed only if another one remains, so
     * the last target can't be deselected: {a} toggling a returns false, {a, b} toggling a leaves
     * {b}. A null id is ignored.
     */
    public boolean toggleShareTarget(String remoteid, String name, ConfigService service) {
        if (remoteid != null) {
            if (shareTargets == null) {
                shareTargets = new ArrayMap<>();
            }
            if (!shareTargets.containsKey(remoteid)) {
                if (!service.supportsMultipleSelectedShareTargets) {
                    shareTargets.clear();
                }
                shareTargets.put(remoteid, name);
                return true;
            } else if (shareTargets.size() > 1) {
                shareTargets.remove(remoteid);
                return true;
            }
        }
        return false;
    }

    /**
     * Compares by reference; a real change drops all share targets, so callers must restore any
     * targets afterwards.
     */
    public boolean selectAccount(Account account) {
        if (account != selectedAccount) {
            selectedAccount = account;
            shareTargets = null;
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Pops a pushed target list first; only from the root account list does back leave the
        // activity.
        if (viewFlipper.getChildCount() > 0 && !viewFlipper.isAtRoot()) {
            viewFlipper.popAdapter();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds a target-list screen whose adapter starts empty; the list's empty view shows a
     * spinner and a fetching message until the request answers.
     */
    public View createItemsView(final ConfigService service, String title, String briefURLString) {
        View itemsView = View.inflate(this, R.layout.choose_account_screen, null);
        FLToolbar toolbar = itemsView.findViewById(R.id.toolbar);
        toolbar.setTitle(title);

        final Adapter adapter = new Adapter(this, new ArrayList<AccountItem>());
        ListView listview = itemsView.findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);

        View emptyContainer = itemsView.findViewById(R.id.empty_container);
        final View spinner = emptyContainer.findViewById(R.id.empty_spinner);
        final FLTextIntf emptyText = (FLTextIntf) emptyContainer.findViewById(R.id.empty_text);
        spinner.setVisibility(View.VISIBLE);
        emptyText.setText(getResources().getString(R.string.fetching_items));
        listview.setEmptyView(emptyContainer);

        flipboardManager.requestShareLists(flipboardManager.getUser(), service, briefURLString, new Flap.SectionListObserver() {

            @Override
            public void notifySuccess(final SectionListResult result) {
                // The observer's callbacks are moved onto the main thread because they touch the
                // adapter, views and shareTargets.
                FlipboardManager.instance.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        if (result.results != null) {
                            // Copies the selected ids, removeListItemIds strips those still
                            // present in the result, and whatever is left is stale and removed
                            // from the selection.
                            if (hasShareTargets()) {
                                // Drop selected share targets that are no longer in the result list.
                                Set<String> ids = new HashSet<>(shareTargets.keySet());
                                removeListItemIds(result.results, ids);
                                for (String oldid : ids) {
                                    shareTargets.remove(oldid);
                                }
                            }
                            // Server defaults are applied only when nothing is selected yet, so a
                            // restored selection is not overridden.
                            addSectionItems(result.results, adapter, service, !hasShareTargets());
                            // If still nothing is selected, the first row with a list item,
                            // skipping headers, is selected so that at least one target is always
                            // chosen.
                            if (!hasShareTargets()) {
                                // Select first item in the list automatically.
                                for (int i = 0, n = adapter.getCount(); i < n; i++) {
                                    AccountItem item = adapter.getItem(i);
                                    if (item.listItem != null) {
                                        selectShareTarget(item.listItem, service);
                                        break;
                                    }
                                }
                            }
                        }
                        // Once loading ends, success or failure, the spinner hides and the empty
                        // text changes, so an empty result reads as having no items.
                        spinner.setVisibility(View.GONE);
                        emptyText.setText(getResources().getString(R.string.no_items));
                    }
                });
            }

            @Override
            public void notifyFailure(String errorMessage) {
                FlipboardManager.instance.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        spinner.setVisibility(View.GONE);
                        emptyText.setText(getResources().getString(R.string.no_items));
                    }
                });
            }

        });
        return itemsView;
    }

    /**
     * Removes from ids every remote id found in the tree; it recurses only into entries without a
     * remote id, matching how addSectionItems treats folders.
     */
    public void removeListItemIds(List<SectionListItem> items, Set<String> ids) {
        for (SectionListItem item : items) {
            if (item.remoteid != null) {
                ids.remove(JavaUtil.toStringOrNull(item.remoteid));
            } else if (item.items != null) {
                removeListItemIds(item.items, ids);
            }
        }
    }

    /**
     * Flattens the tree into the adapter: a folder with children becomes a header row followed by
     * its children, an entry with a remote id becomes a selectable row, and anything else is
     * skipped.
     */
    public void addSectionItems(List<SectionListItem> items, Adapter adapter, ConfigService service, boolean selectDefaults) {
        for (SectionListItem item : items) {
            if (item.type.equals("folder") && item.items != null) {
                adapter.add(AccountItem.createHeader(item.title));
                addSectionItems(item.items, adapter, service, selectDefaults);
            } else if (item.remoteid != null) {
                if (selectDefaults && item._default) {
                    selectShareTarget(item, service);
                }
                adapter.add(new AccountItem(item, service));
            }
        }
    }

    @Override
    public String getPageName() {
        return "account_select";
    }

    /**
     * One list row; type decides which fields are set: header has title, item has listItem and
     * service, account has account and service, nonaccountservice has only service.
     */
    public static class AccountItem {
        public enum Type {account, item, header, nonaccountservice}

        public Type type;
        public SectionListItem listItem;
        public ConfigService service;
        public Account account;
        public String title;

        public AccountItem(Type type) {
            this.type = type;
        }

        public static AccountItem createHeader(String title) {
            AccountItem accountItem = new AccountItem(Type.header);
            accountItem.title = title;
            return accountItem;
        }

        public AccountItem(SectionListItem listItem, ConfigService service) {
            this(Type.item);
            this.listItem = listItem;
            this.service = service;
        }

        public AccountItem(Account account, ConfigService service) {
            this(Type.account);
            this.account = account;
            this.service = service;
        }

        public AccountItem(ConfigService service) {
            this(Type.nonaccountservice);
            this.service = service;
        }

        public boolean isHeader() {
            return type == Type.header;
        }
    }

    /**
     * Backs every list screen; headers and selectable rows use different layouts and bind state
     * from the activity on each getView call.
     */
    public class Adapter extends ArrayAdapter<AccountItem> {
        public Adapter(Context context, List<AccountItem> itemList) {
            super(context, 0, 0, itemList);
        }

        @Override
        public int getItemViewType(int position) {
            AccountItem item = getItem(position);
            return item.isHeader() ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Headers are disabled, so they neither highlight nor reach onItemClick.
         */
        @Override
        public boolean isEnabled(int position) {
            if (position < getCount() && getCount() != 0) {
                AccountItem item = getItem(position);
                return !item.isHeader();
            } else {
                return false;
            }
        }

        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            if (position < getCount() && getCount() != 0) {
                Context context = getContext();
                final AccountItem item = getItem(position);

                if (view == null) {
                    if (item.isHeader()) {
                        view = View.inflate(context, R.layout.settings_row_header, null);
                    } else {
                        view = View.inflate(context, R.layout.choose_account_row, null);
                    }
                }

                if (item.isHeader()) {
                    FLTextIntf name = (FLTextIntf) view.findViewById(R.id.title);
                    name.setText(JavaUtil.toNonNullString(item.title));
                    return view;
                }

                FLMediaView imageView = view.findViewById(R.id.listview_icon);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = context.getResources().getDimensionPixelSize(R.dimen.row_icon_size);
                params.height = context.getResources().getDimensionPixelSize(R.dimen.row_icon_size);

                FLTextIntf topTextView = (FLTextIntf) view.findViewById(R.id.toptext);
                FLTextIntf toptextSuffixView = (FLTextIntf) view.findViewById(R.id.toptext_suffix);
                FLTextIntf bottomTextView = (FLTextIntf) view.findViewById(R.id.bottomtext);
                FLTextIntf targetTextView = (FLTextIntf) view.findViewById(R.id.targettext);
                FLMediaView verifiedImage = view.findViewById(R.id.verified_image);
                CompoundButton cb = view.findViewById(R.id.checkbox);
                // The old listener is removed before binding, so setChecked on a recycled row
                // can't trigger the toggle logic of the item that last used it.
                cb.setOnCheckedChangeListener(null);

                if (item.listItem != null) {
                    Load.with(ChooseAccountActivity.this)
                            .load(item.listItem.imageURL)
                            .placeholder(R.drawable.light_gray_box)
                            .into(imageView);

                    topTextView.setText(item.listItem.getName());
                    toptextSuffixView.setText(item.listItem.getTitleSuffix());
                    bottomTextView.setText(item.listItem.getDescription());

                    if (item.listItem.isVerified() && item.listItem.getService() != null) {
                        Load.with(ChooseAccountActivity.this)
                                .load(item.service.getVerifiedImageURLOrDefault())
                                .into(verifiedImage);
                        verifiedImage.setVisibility(View.VISIBLE);
                    } else {
                        verifiedImage.setVisibility(View.GONE);
                    }

                    cb.setVisibility(View.VISIBLE);
                    // The check state is read from shareTargets, so the rows reflect the selection
                    // after every notifyDataSetChanged.
                    cb.setChecked(isShareTargetSelected(JavaUtil.toStringOrNull(item.listItem.remoteid)));
                    cb.setButtonDrawable(item.service.supportsMultipleSelectedShareTargets ? R.drawable.checkbox : R.drawable.radiobutton);
                    cb.setFocusable(true);
                    targetTextView.setText(null);
                    // A null tag sends clicks on this row to the checkbox path in onItemClick.
                    view.setTag(null);
                } else if (item.account != null) {
                    Load.with(ChooseAccountActivity.this)
                            .load(item.account.getAvatarUrl())
                            .placeholder(R.drawable.light_gray_box)
                            .into(imageView);

                    topTextView.setText(item.account.getNickname() != null ? item.account.getNickname() : item.account.getName());
                    toptextSuffixView.setText(null);
                    bottomTextView.setText(item.service.getName());
                    verifiedImage.setVisibility(View.GONE);

                    // The summary appears only on the selected account's row: a single target
                    // shows its name, several show the count and the plural name, for example 2
                    // followed by that name.
                    if (selectedAccount == item.account && hasShareTargets()) {
                        if (shareTargets.size() == 1) {
                            for (Entry<String, Object> entry : shareTargets.entrySet()) {
                                targetTextView.setText(entry.getValue().toString());
                                break;
                            }
                        } else {
                            targetTextView.setText(Format.format("%d %s", shareTargets.size(), item.service.pluralShareTargetDisplayName()));
                        }
                    } else {
                        targetTextView.setText(null);
                    }
                    cb.setVisibility(View.VISIBLE);
                    // Account rows act as radio buttons: only the row whose account is
                    // selectedAccount is checked.
                    cb.setChecked(selectedAccount == item.account);
                    cb.setButtonDrawable(R.drawable.radiobutton);
                    cb.setFocusable(!item.service.supportsShareTargets);
                    view.setTag(null);
                } else if (item.type == AccountItem.Type.nonaccountservice) {
                    Load.with(ChooseAccountActivity.this)
                            .load(item.service.getIcon())
                            .placeholder(R.drawable.light_gray_box)
                            .into(imageView);

                    topTextView.setText(item.service.getName());
                    bottomTextView.setText(null);
                    targetTextView.setText(null);
                    cb.setVisibility(View.GONE);
                    // The tag is what makes onItemClick start the login flow for this row.
                    view.setTag(item);
                }

                // Each optional text line is hidden when empty so rows without it don't leave a
                // blank gap.
                if (!JavaUtil.isEmpty(bottomTextView.getText())) {
                    bottomTextView.setVisibility(View.VISIBLE);
                } else {
                    bottomTextView.setVisibility(View.GONE);
                }
                if (!JavaUtil.isEmpty(targetTextView.getText())) {
                    targetTextView.setVisibility(View.VISIBLE);
                } else {
                    targetTextView.setVisibility(View.GONE);
                }
                if (!JavaUtil.isEmpty(toptextSuffixView.getText())) {
                    toptextSuffixView.setVisibility(View.VISIBLE);
                } else {
                    toptextSuffixView.setVisibility(View.GONE);
                }

                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Tracker.onCheckedChanged(buttonView, isChecked);
                        // Rows without a list item are treated as account rows here.
                        if (item.listItem == null) {
                            // Account row.
                            if (!viewFlipper.isAtRoot()) {
                                // Changing account is not allowed at the moment.
                                buttonView.setChecked(!isChecked);
                                return;
                            }
                            // Unchecking the selected account is undone; one account always stays
                            // selected.
                            if (!isChecked) {
                                // Selected account cannot be unchecked.
                                buttonView.setChecked(true);
                                return;
                            } else if (selectAccount(item.account)) {
                                // Apply the account's saved targets if any.
                                if (selectedAccount != null) {
                                    Map<String, Object> shareTargets = selectedAccount.getSelectedShareTargets();
                                    if (shareTargets != null) {
                                        ConfigService service = flipboardManager.getConfigService(String.valueOf(selectedAccount.getService()));
                                        for (Entry<String, Object> entry : shareTargets.entrySet()) {
                                            toggleShareTarget(entry.getKey(), entry.getValue().toString(), service);
                                        }
                                    }
                                    notifyDataSetChanged();
                                }
                            }
                            // The pushed adapter is this account-list adapter, so popping the
                            // target screen later notifies it and refreshes the account row's
                            // target summary.
                            if (item.service.supportsShareTargets) {
                                View itemsView = createItemsView(item.service, JavaUtil.capitalize(JavaUtil.toNonNullString(item.service.pluralShareTargetDisplayName())), null);
                                viewFlipper.pushView(itemsView, Adapter.this);
                            }
                        } else {
                            // Selected item from the list.
                            String remoteid = JavaUtil.toStringOrNull(item.listItem.remoteid);
                            if (remoteid == null) {
                                return;
                            }
                            // Acts only when the box and the selection disagree; this also stops
                            // the re-entry caused by the corrective setChecked below.
                            if (isChecked != isShareTargetSelected(remoteid)) {
                                // Toggle share target and update state.
                                selectShareTarget(item.listItem, item.service);
                                boolean nowChecked = isShareTargetSelected(remoteid);
                                // When toggleShareTarget refused, for example on the last
                                // remaining target, the box is set back to the real state.
                                if (nowChecked != buttonView.isChecked()) {
                                    // The toggle was refused; change UI back.
                                    buttonView.setChecked(nowChecked);
                                }
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
            return view;
        }
    }
}
