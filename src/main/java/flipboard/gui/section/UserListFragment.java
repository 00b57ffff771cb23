/*
 * Shows a paged, sticky-headed list of users for one of four list types: suggested follows,
 * suggestions from address-book emails, following, or followers. loadMore picks the request:
 * contact emails are read on a background thread and sent for lookup, and the other types ask for
 * the next page by key. Both replies come back through notifySuccess or notifyFailure, which hand
 * list updates to the main thread. The list, the hasMore and loading flags and nextPageKey are
 * shared by the adapter, the scroll listener and the empty-view logic. User change events keep
 * follow states current and restart loading after a matching account is added.
 */
package flipboard.gui.section;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardFragment;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.UsernameTextView;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedSectionLink;
import flipboard.model.UserListResult;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.Load;
import flipboard.util.share.SocialHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Fragment that shows a list of users (sections) in a sticky list
 */
public class UserListFragment extends FlipboardFragment implements Flap.TypedResultObserver<Map<String,Object>>, Observer<User,User.Message,Object> {

    /**
     * Argument keys read in onCreate and onCreateView; the list-type value must be the name of a
     * Flap.FollowListType constant.
     */
    private static final String EXTRA_USER_ID = "uid";
    private static final String EXTRA_LIST_TYPE = "listType";
    private static final String EXTRA_SERVICE_ID = "serviceId";
    private static final String EXTRA_USER_FULLNAME = "userFullName";
    public StickyListHeadersListView listView;
    public View stickyHeaderView;
    /**
     * Single adapter bound to listView; every change to items or hasMore is followed by
     * notifyDataSetChanged on it.
     */
    public final UserListAdapter adapter = new UserListAdapter();
    /**
     * Loaded rows in display order, plus at most one synthetic follower-count row that
     * notifySuccess appends at the end of a followers list.
     */
    public final ArrayList<FeedSectionLink> items = new ArrayList<>();
    public AbsListView.OnScrollListener scrollListener;
    public AdapterView.OnItemClickListener itemClickListener;
    public TextView emptyTitleView;
    public TextView emptyButton;
    public String userId;
    public int followerCount;
    public int subscriberCount;
    public String userFullName;
    /**
     * Page key from the last response; null before the first request and after the last page, so
     * requestFollowList gets null for page one.
     */
    public String nextPageKey;
    public String sourceName;
    public String serviceId;
    /**
     * True while a request is in flight, so loadMore does not send a second one during repeated
     * scroll callbacks.
     */
    public boolean loading;
    /**
     * Starts true so the adapter shows a loading row at once; it is cleared when paging ends, on
     * failure, when a login is needed, or when the contact cursor runs out.
     */
    public boolean hasMore = true;
    public Flap.FollowListType followListType;
    public boolean loadFailed;
    public ContentResolver contentResolver;
    /**
     * Contacts cursor kept open across calls to readContactEmails so each batch continues after
     * the last contact read; it is closed in onDestroy.
     */
    public Cursor contactsCursor;
    /**
     * Set in onActivityResult after the login screen returns; the next response submits one
     * connect_find_friends usage event and clears the flag.
     */
    public boolean connectEventPending = false;

    /**
     * Adapter over items with one extra loading row while hasMore is true; it also supplies sticky
     * headers grouped by each row's subhead.
     */
    public class UserListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        public final int marginSmall = FlipboardManager.instance.getResources2().getDimensionPixelSize(R.dimen.container_margin_small);
        public final int margin = FlipboardManager.instance.getResources2().getDimensionPixelSize(R.dimen.container_margin);

        @Override
        public FeedSectionLink getItem(int position) {
            // Returns null for the trailing loading row, which is at index items.size().
            return position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Type 0 is a user row, 2 is the synthetic follower-count row picked by its subhead
         * marker, and 1 is the loading row past the end of items.
         */
        @Override
        public int getItemViewType(int position) {
            if (position < items.size()) {
                if ("magazineFollowerCount".equals(getItem(position).subhead)) {
                    return 2;
                } else {
                    return 0;
                }
            } else {
                return 1;
            }
        }

        /**
         * Only real rows can be clicked; the loading row is disabled.
         */
        @Override
        public boolean isEnabled(int position) {
            return position < items.size();
        }

        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            // View types do not share layouts, so a recycled view always has the layout of the
            // type asked for.
            final int viewType = getItemViewType(position);
            if (viewType == 0) {
                final Holder holder;
                if (view == null) {
                    view = View.inflate(parent.getContext(), R.layout.user_row, null);
                    holder = new Holder();
                    holder.nameView = view.findViewById(R.id.title);
                    holder.descriptionView = view.findViewById(R.id.description);
                    holder.avatarView = view.findViewById(R.id.avatar_image);
                    holder.buttonContainer = view.findViewById(R.id.button_container);
                    holder.followButton = view.findViewById(R.id.follow_button);
                    holder.followButton.setInverted(false);
                    // The whole button area forwards clicks to the follow button, which gives a
                    // larger touch target.
                    holder.buttonContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(@NonNull View v) {
                            Tracker.onClick(v);
                            holder.followButton.clickVisibleButton();
                        }
                    });
                    view.setTag(holder);
                } else {
                    holder = (Holder) view.getTag();
                }

                final FeedSectionLink item = getItem(position);
                bindUserRow(holder, item);
            } else if (viewType == 2) {
                if (view == null) {
                    view = View.inflate(parent.getContext(), R.layout.user_row_follower_count, null);
                }
                String count;
                if (userId.equals(FlipboardManager.instance.getUser().uid)) {
                    if (subscriberCount == 1) {
                        count = FlipboardApplication.instance.getString(R.string.follower_list_magazine_my_followers_singular);
                    } else {
                        count = Format.format(FlipboardApplication.instance.getString(R.string.follower_list_magazine_my_followers_plural_format), subscriberCount);
                    }
                } else {
                    if (subscriberCount == 1) {
                        count = Format.format(FlipboardApplication.instance.getString(R.string.follower_list_magazine_other_followers_singular_format), userFullName);
                    } else {
                        count = Format.format(FlipboardApplication.instance.getString(R.string.follower_list_magazine_other_followers_plural_format),
                                subscriberCount, userFullName);
                    }
                }
                ((TextView)view).setText(count);
            } else {
                if (view == null) {
                    view = View.inflate(parent.getContext(), R.layout.content_drawer_row_loading, null);
                }
            }
            return view;
        }

        /**
         * Example: 10 loaded rows with hasMore true gives 11, and position 10 is the loading row.
         */
        @Override
        public int getCount() {
            int count = items.size();
            if (hasMore) {
                ++count;
            }
            return count;
        }

        @Override
        public View getHeaderView(int position, View view, ViewGroup parent) {
            final HeaderHolder holder;
            if (view == null) {
                holder = new HeaderHolder();
                view = View.inflate(parent.getContext(), R.layout.sticky_content_drawer_row_header, null);
                holder.titleView = view.findViewById(R.id.title);
                holder.titleView.setPadding(margin, marginSmall, margin, marginSmall);
                view.setTag(holder);
            } else {
                holder = (HeaderHolder) view.getTag();
            }

            // Header text is chosen by list type; a list type not matched below leaves the
            // recycled header's old text in place.
            if (followListType == Flap.FollowListType.SUGGESTED_FOLLOWERS) {
                final ConfigService service = FlipboardManager.instance.getConfigService(serviceId);
                // For the "flipboard" service id the row's own subhead is used as the header,
                // falling back to the default suggested-friends title; other services use their
                // display name.
                if ("flipboard".equals(serviceId)) {
                    if (getItem(position) == null || getItem(position).subhead == null) {
                        holder.titleView.setText(FlipboardApplication.instance.getString(R.string.find_friends_suggested_friends_header));
                    } else {
                        holder.titleView.setText(getItem(position).subhead);
                    }
                } else {
                    holder.titleView.setText(Format.format(FlipboardApplication.instance.getString(R.string.find_friends_social_network_results_header_format),
                            service.displayName()));
                }
            } else if (followListType == Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL) {
                holder.titleView.setText(FlipboardApplication.instance.getString(R.string.find_friends_address_book_results_header));
            } else if (followListType == Flap.FollowListType.FOLLOWING) {
                holder.titleView.setText(FlipboardApplication.instance.getString(R.string.following_title));
            } else if (followListType == Flap.FollowListType.FOLLOWERS) {
                // getHeaderId gives the subhead's hashCode, so only rows whose subhead hashes to
                // the constant below get the magazine title; all other followers rows get the
                // profile title with followerCount.
                final String title;
                // header id of the magazine follower section
                if (getHeaderId(position) == -1329424291) {
                    title = FlipboardApplication.instance.getString(R.string.follower_list_magazine);
                } else {
                    title = Format.format(FlipboardApplication.instance.getString(R.string.follower_list_profile_format), followerCount);
                }
                holder.titleView.setText(title);
            }

            return view;
        }

        @Override
        public long getHeaderId(int i) {
            final FeedSectionLink feedSectionLink = getItem(i);
            if (feedSectionLink == null || feedSectionLink.subhead == null) {
                return 0;
            }
            return feedSectionLink.subhead.hashCode();
        }
    }

    /**
     * View lookups cached in each user row's tag so recycled rows skip findViewById.
     */
    public static class Holder {
        public UsernameTextView nameView;
        public FLTextIntf descriptionView;
        public ImageView avatarView;
        public FollowButton followButton;
        public ViewGroup buttonContainer;
    }

    /**
     * Cached title view for a recycled sticky header.
     */
    public static class HeaderHolder {
        public FLTextView titleView;
    }

    /**
     * Shows the empty-state button as an invite action that opens an email composer with the
     * invite subject and HTML body.
     */
    public void showInviteFriendsButton() {
        emptyButton.setVisibility(View.VISIBLE);
        emptyButton.setText(R.string.follow_invite_friends_button);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                Tracker.onClick(v);
                SocialHelper.sendEmail(getFlipboardActivity(),
                        getString(R.string.follow_invite_email_subject),
                        getString(R.string.follow_invite_email_body_html), null);
            }
        });
    }

    /**
     * Fetches commentary for one item id built from userId and takes the two counts from the first
     * result, and only when its id matches the request. Example: subscribersCount 120 and
     * authorFollowerCount 100 give followerCount 100 and subscriberCount 20. Failures are ignored
     * and both counts stay 0. The adapter is not notified here, so the values appear the next time
     * the count row or header is bound.
     */
    public void loadFollowerCounts() {
        final String itemId = "flipboard-_posts_:m:" + userId + "-0";
        FlipboardManager.instance.fetchCommentaryForIds(Collections.singletonList(itemId), new Flap.CommentaryObserver() {
            @Override
            public void notifySuccess(CommentaryResult commentaryResult) {
                if (commentaryResult != null && commentaryResult.items != null && !commentaryResult.items.isEmpty()) {
                    final CommentaryResult.Item item = commentaryResult.items.get(0);
                    if (itemId.equals(item.id)) {
                        followerCount = item.authorFollowerCount;
                        subscriberCount = item.subscribersCount - followerCount;
                    }
                }
            }

            @Override
            public void notifyFailure(String message) {

            }
        });
    }

    /**
     * Runs on a background thread from loadMore and gathers non-empty emails contact by contact.
     * The limit is checked per contact, so lookupMax 2 with a first contact holding 3 emails
     * returns all 3. A closed or used-up cursor sets hasMore false, which ends email paging. Each
     * per-contact email cursor is closed after it is read.
     */
    public ArrayList<String> readContactEmails(int lookupMax) {
        ArrayList<String> emails = new ArrayList<String>();
        if (contentResolver == null) {
            contentResolver = getActivity().getContentResolver();
        }
        if (contactsCursor == null) {
            contactsCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        }
        String[] args = new String[1];
        // Reads hasMore, which is shared with paging, so this loop also ends at once if a failure
        // has cleared the flag.
        while (emails.size() < lookupMax && hasMore) {
            if (!contactsCursor.isClosed() && contactsCursor.moveToNext()) {
                args[0] = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor emailCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", args, null);
                while (emailCursor.moveToNext()) {
                    String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    if (!JavaUtil.isEmpty(email)) {
                        emails.add(email);
                    }
                }
                emailCursor.close();
            } else {
                hasMore = false;
            }
        }
        return emails;
    }

    @Override
    public void onChanged(User user, User.Message message, Object argument) {
        // A newly added account for this list's service allows loading again, for example after
        // logging in from the empty view's login button.
        if (message.equals(User.Message.ACCOUNT_ADDED) && argument != null) {
            final Account account = (Account) argument;
            if (serviceId != null && serviceId.equals(account.getService())) {
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hasMore = true;
                        loadMore();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } else if (message.equals(User.Message.FOLLOWING_CHANGED)) {
            final Section changedSection = (Section) argument;
            if (changedSection != null) {
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean found = false;
                        for (int i = 0; i < items.size(); i++) {
                            FeedSectionLink l = items.get(i);
                            // The follower-count row is skipped before its remoteid is read; every
                            // row for the changed section gets its follow state updated.
                            if (!"magazineFollowerCount".equals(l.subhead) && l.remoteid.equals(changedSection.getRemoteId())) {
                                l.isFollowingAuthor = changedSection.isFollowed();
                                found = true;
                            }
                        }
                        // A section the user just followed that is not yet shown is put at the
                        // top, but only in the signed-in user's own following list.
                        if (!found && followListType == Flap.FollowListType.FOLLOWING &&
                                changedSection.isFollowed() && userId.equals(FlipboardManager.instance.getUser().uid)) {
                            final FeedSectionLink link = new FeedSectionLink(changedSection, "user");
                            items.add(0, link);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void notifySuccess(Map<String, Object> resultMap) {
        final String json = JsonSerializationWrapper.toJsonString(resultMap);
        final UserListResult userListResult = JsonSerializationWrapper.readFromString(json, UserListResult.class);
        final List<FeedSectionLink> pageItems;
        if (userListResult != null) {
            pageItems = userListResult.items;
        } else {
            pageItems = null;
        }
        // The usage event is submitted on the calling thread, before the list updates are posted.
        if (connectEventPending) {
            submitFindFriendsEvent(pageItems);
        }
        final String pageKey = userListResult != null ? userListResult.pageKey : null;
        FlipboardManager.instance.postToMain(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (pageItems != null) {
                    items.addAll(pageItems);
                }
                nextPageKey = pageKey;
                // A null key ends paging for every type except email suggestions, whose end is
                // decided by readContactEmails running out of contacts. Followers lists then get
                // the count row appended once, as their last row.
                if (nextPageKey == null && followListType != Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL) {
                    hasMore = false;
                    if (followListType == Flap.FollowListType.FOLLOWERS) {
                        FeedSectionLink link = new FeedSectionLink();
                        link.subhead = "magazineFollowerCount";
                        items.add(link);
                    }
                }
                adapter.notifyDataSetChanged();
                // When hasMore is now false and items is empty, the adapter count is 0 and the
                // list shows the empty view with this text.
                updateEmptyView();
            }
        });
    }

    /**
     * Records whether the find-friends request after login succeeded and, if so, how many items it
     * returned, then clears connectEventPending so only one event is sent.
     */
    public void submitFindFriendsEvent(@Nullable List<FeedSectionLink> pageItems) {
        final UsageEvent event = UsageEvent.create(UsageEvent.EventAction.connect_find_friends, UsageEvent.EventCategory.social)
                .set(UsageEvent.CommonEventData.target_id, serviceId);
        if (pageItems != null) {
            event.set(UsageEvent.CommonEventData.success, 1);
            event.set(UsageEvent.CommonEventData.num_items, pageItems.size());
        } else {
            event.set(UsageEvent.CommonEventData.success, 0);
        }
        event.submit();
        connectEventPending = false;
    }

    /**
     * Called from the scroll listener and after an account is added; the hasMore and loading guard
     * makes repeated calls harmless while a request is pending or paging has ended.
     */
    public void loadMore() {
        if (hasMore && !loading) {
            // Send a new request
            loading = true;
            if (followListType == Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL) {
                // Contacts are read on the background executor, then the lookup request is issued
                // from the main thread with that batch.
                FlipboardManager.instance.executeBackground("email_query", new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<String> contacts = readContactEmails(FlipboardManager.instance.getConfigSetting().MaxNumberEmailsPerLookupRequest);
                        FlipboardManager.instance.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                FlipboardManager.instance.requestSuggestedFollowersFromEmail(userId, contacts, serviceId, UserListFragment.this);
                            }
                        });
                    }
                });
            } else {
                // Other list types page by key; the section-relationship flag is true when there
                // is no service id or it is the "flipboard" one.
                final String nextPage = nextPageKey;
                final boolean sectionRelationships = (serviceId == null || serviceId.equals("flipboard"));
                final String sectionRelationshipsServiceId = serviceId;
                FlipboardManager.instance.requestFollowList(userId, nextPage, followListType, sectionRelationships, sectionRelationshipsServiceId, this);
            }
        }
    }

    /**
     * Sets the empty-state text and button for the current state. It has visible effect only when
     * the adapter count is 0, which needs hasMore false and no rows.
     */
    public void updateEmptyView() {
        // After a failure the text tells a network outage apart from a request error, and no
        // button is offered.
        if (loadFailed) {
            if (NetworkManager.instance.isNetworkUsable()) {
                emptyTitleView.setText(R.string.find_friends_request_error_text);
            }
            else {
                emptyTitleView.setText(R.string.find_friends_no_internet_text);
            }
            emptyButton.setVisibility(View.GONE);
        } else {
            final boolean isMe = FlipboardManager.instance.getUser().uid.equals(userId);
            // Suggested lists of other users get no empty-state text from this method.
            if (followListType == Flap.FollowListType.SUGGESTED_FOLLOWERS) {
                if (isMe) {
                    final boolean isSectionOtherSocialService = !JavaUtil.isEmpty(serviceId) && !"flipboard".equals(serviceId);
                    final boolean loggedIn = FlipboardManager.instance.getUser().hasAccountForService(serviceId);
                    // Another service without a linked account offers a login button. Its request
                    // code 0 is what onActivityResult checks to mark the connect event pending.
                    final boolean needLogin = isSectionOtherSocialService && !loggedIn;
                    if (needLogin) {
                        ConfigService configService = FlipboardManager.instance.getConfigService(serviceId);
                        emptyTitleView.setText(Format.format(getString(R.string.follow_not_logged_in_to_social_network_format,
                                configService.displayName())));
                        emptyButton.setVisibility(View.VISIBLE);
                        emptyButton.setText(R.string.login_button);
                        emptyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(@NonNull View v) {
                                Tracker.onClick(v);
                                final Intent intent = new Intent(getActivity(), ServiceLoginActivity.class);
                                intent.putExtra("service", serviceId);
                                intent.putExtra("viewSectionAfterSuccess", false);
                                startActivityForResult(intent, 0);
                            }
                        });
                    } else if (!isSectionOtherSocialService) {
                        emptyTitleView.setText(R.string.follow_empty_flipboard_suggestions);
                        showInviteFriendsButton();
                    } else {
                        ConfigService configService = FlipboardManager.instance.getConfigService(serviceId);
                        emptyTitleView.setText(Format.format(FlipboardApplication.instance.getString(R.string.follow_empty_social_network_suggestions_format),
                                configService.displayName()));
                        showInviteFriendsButton();
                    }
                }
            } else if (followListType == Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL) {
                if (isMe) {
                    emptyTitleView.setText(R.string.follow_empty_suggestions_from_email);
                    showInviteFriendsButton();
                }
            } else if (followListType == Flap.FollowListType.FOLLOWING) {
                if (isMe) {
                    emptyTitleView.setText(R.string.follow_self_empty_following_list);
                    emptyButton.setVisibility(View.VISIBLE);
                    emptyButton.setText(R.string.find_people_to_follow_button);
                    emptyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(@NonNull View v) {
                            Tracker.onClick(v);
                            ActivityUtil.INSTANCE.openFindPeople(getActivity(), FlipboardManager.instance.getUser().uid, sourceName);
                        }
                    });
                } else {
                    emptyTitleView.setText(R.string.follow_someone_else_empty_following_list);
                    emptyButton.setVisibility(View.GONE);
                }
            } else if (followListType == Flap.FollowListType.FOLLOWERS) {
                if (isMe) {
                    emptyTitleView.setText(R.string.follow_self_empty_followers_list);
                    showInviteFriendsButton();
                } else {
                    emptyTitleView.setText(R.string.follow_someone_else_empty_followers_list);
                    emptyButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills a recycled user row: the description is hidden when empty, the avatar loads
     * round-cropped with a default placeholder, and the follow button gets the link and
     * sourceName.
     */
    public void bindUserRow(Holder holder, FeedSectionLink item) {
        holder.nameView.setText(item.title);
        holder.nameView.setVerifiedType(item.verifiedType);
        if (!JavaUtil.isEmpty(item.description)) {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(item.description);
        } else {
            holder.descriptionView.setVisibility(View.GONE);
        }

        Load.with(holder.avatarView.getContext()).circleCrop().placeholder(R.drawable.avatar_default).load(item.image).into(holder.avatarView);

        holder.followButton.setSectionLink(item);
        holder.followButton.setFrom(sourceName);
    }

    @Override
    public void notifyFailure(final String message) {
        if (connectEventPending) {
            submitFindFriendsEvent(null);
        }
        FlipboardManager.instance.postToMain(new Runnable() {
            @Override
            public void run() {
                loadFailed = true;
                loading = false;
                hasMore = false;
                nextPageKey = null;
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the service login started from the empty view.
        if (requestCode == 0) {
            connectEventPending = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString(EXTRA_USER_ID);
            // valueOf throws if the list-type argument is missing or names no constant, and
            // followListType must be set before onCreateView switches on it.
            followListType = Flap.FollowListType.valueOf(args.getString(EXTRA_LIST_TYPE));
            serviceId = args.getString(EXTRA_SERVICE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // sourceName labels where follows and opens come from; the serviceId checks below can
        // override it. Followers lists also start the count fetch and take the owner's name, which
        // defaults to "user".
        switch (followListType) {
            case SUGGESTED_FOLLOWERS:
                sourceName = "find_friends";
                break;
            case SUGGESTED_FOLLOWERS_FROM_EMAIL:
                sourceName = "find_friends_contacts";
                break;
            case FOLLOWING:
                sourceName = "self_followers_list";
                break;
            case FOLLOWERS:
                sourceName = "followers_list";
                loadFollowerCounts();
                userFullName = getArguments().getString(EXTRA_USER_FULLNAME, "user");
                break;
        }
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.user_list, null);
        listView = view.findViewById(R.id.user_list_view);
        listView.setDrawingListUnderStickyHeader(false);
        ViewGroup emptyView = view.findViewById(R.id.empty);
        emptyTitleView = emptyView.findViewById(R.id.empty_title);
        emptyTitleView.setTypeface(FlipboardManager.instance.getTypefaceByName("regular"));
        emptyButton = emptyView.findViewById(R.id.empty_button);
        listView.setEmptyView(emptyView);
        // Only the current sticky header shows its divider; the one it replaces is hidden.
        listView.setOnStickyHeaderChangedListener(new StickyListHeadersListView.OnStickyHeaderChangedListener() {
            @Override
            public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
                if (stickyHeaderView != null) {
                    stickyHeaderView.findViewById(R.id.divider).setVisibility(View.GONE);
                }
                header.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                stickyHeaderView = header;
            }
        });

        final boolean hasServiceId = !JavaUtil.isEmpty(serviceId);
        // Suggestions from another service need a linked account; without one paging is off, so no
        // request is sent and the empty view shows the login prompt.
        if (followListType == Flap.FollowListType.SUGGESTED_FOLLOWERS) {
            final boolean isOtherSocialServiceSection = hasServiceId && !"flipboard".equals(serviceId);
            final boolean loggedIn = FlipboardManager.instance.getUser().hasAccountForService(serviceId);
            final boolean needLogin = isOtherSocialServiceSection && !loggedIn;
            if (needLogin) {
                hasMore = false;
            }
        }

        // A non-empty service id replaces the list-type source name; known ids map to their own
        // find-friends names and others fall back to "find_friends".
        if (hasServiceId) {
            if (serviceId.equals(Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name())) {
                sourceName = "find_friends_contacts";
            } else {
                switch (serviceId) {
                    case "twitter":
                        sourceName = "find_friends_twitter";
                        break;
                    case "facebook":
                        sourceName = "find_friends_facebook";
                        break;
                    case "googleplus":
                        sourceName = "find_friends_googleplus";
                        break;
                    case "flipboard":
                        sourceName = "find_friends_flipboard";
                        break;
                    case "weibo":
                        sourceName = "find_friends_weibo";
                        break;
                    default:
                        sourceName = "find_friends";
                        break;
                }
            }
        }

        scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(@NonNull AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The loading row sits at index items.size(), so seeing it as the last visible row
                // asks for the next page. With an empty list it is row 0, which starts the first
                // load.
                if (view.getLastVisiblePosition() == items.size()) {
                    loadMore();
                }
            }
        };

        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                // The loading row is ignored; real rows open their section.
                if (position < items.size()) {
                    FeedSectionLink link = items.get(position);
                    ActivityUtil.INSTANCE.openSectionLink(getActivity(), link, sourceName);
                }
            }
        };

        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);

        // Done once before any data arrives so the empty view has text if paging was already
        // turned off.
        updateEmptyView();
        // The observer added here is removed in onDestroy, which also closes the contacts cursor
        // if one was opened.
        FlipboardManager.instance.getUser().addObserver(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FlipboardManager.instance.getUser().removeObserver(this);
        if (contactsCursor != null) {
            contactsCursor.close();
        }
    }
}
