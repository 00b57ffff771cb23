/*
 * Builds a scrolling social card for a feed item, showing flipped-in magazines, mentions, like and
 * shared-with groups, the comments block and the reply-chain conversation block. refreshCommentary
 * is the entry point: it clears the old blocks, walks the item and its cross-posts to sort
 * commentary into comments, conversation replies and grouped non-comment entries with counts,
 * sorts them, and renders them through addNonCommentSection, addComments and
 * addConversationComments. Each block's view carries an Integer tag (0 comments, 1 non-comment
 * sections, 2 conversation), and the next refresh removes blocks by those tags. Taps on avatars
 * and magazine thumbs route through onClick to an author popover or a section link. Removing and
 * flagging a comment go to the server asynchronously, and the attached flag keeps late callbacks
 * from touching a detached view.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.collection.ArrayMap;
import androidx.appcompat.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.FlapObjectResult;
import flipboard.model.HasCommentaryItem;
import flipboard.model.UserState;
import flipboard.service.Flap;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.ActivityUtil;
import flipboard.util.FLTextUtil;
import flipboard.util.Load;
import flipboard.util.Log;
import flipboard.util.SocialHelper;
import flipboard.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommentaryList extends ScrollView implements View.OnClickListener, HasCommentaryItem.CommentaryChangedObserver {

    /**
     * Chosen once when the class loads, so every block inflated here uses the same layout;
     * changing the application setting afterwards has no effect until the process restarts.
     */
    private static int layoutId = FlipboardApplication.instance.useSocialBarLayout() ? R.layout.social_bar_commentary : R.layout.social_card_commentary;

    /**
     * Used to load avatars, show dialogs and open sections; setActivity must be called before any
     * block is rendered or tapped.
     */
    FlipboardActivity activity;
    ConfigService config;
    /**
     * The item whose commentary is shown; refreshCommentary dereferences it directly, so it must
     * be set before a refresh.
     */
    FeedItem feedItem;
    Section section;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; the removeComment callbacks check
     * it so they do not show errors or edit the item once the view is gone.
     */
    boolean attached;
    /**
     * Loaded lazily from the user state by addCommentView and then reused for every later comment
     * view.
     */
    private List<UserState.MutedAuthor> mutedAuthors;

    /**
     * Lightweight author entry used for avatars in like, shared-with and mention groups; it
     * carries no text or timestamp.
     */
    private static class NonComment extends AuthorDetails {
        NonComment(FeedSectionLink sectionLink) {
            this.service = sectionLink.service;
            this.displayName = sectionLink.title;
            // Only a link of type "user" yields a username, so the popover shows a handle and the
            // profile action only for user links.
            this.username = (sectionLink.linkType != null && sectionLink.linkType.equals("user")) ? sectionLink.username : null;
            this.avatarUrl = sectionLink.imageURL;
            this.sectionLink = sectionLink;
            resolveIcon();
        }

        NonComment(Commentary commentary) {
            this.service = commentary.service;
            this.displayName = commentary.authorDisplayName;
            this.username = commentary.authorUsername;
            this.avatarUrl = commentary.authorImage != null ? commentary.authorImage.getImage() : null;
            // The first section link that reports itself as the author becomes the link the
            // popover opens; later author links are ignored.
            if (commentary.sectionLinks != null) {
                for (FeedSectionLink fsl : commentary.sectionLinks) {
                    if (fsl.isAuthor()) {
                        sectionLink = fsl;
                        break;
                    }
                }
            }
            resolveIcon();
        }
    }

    /**
     * Common author data that avatars carry as their view tag; onClick recognises any subclass by
     * this type and opens the popover from these fields.
     */
    public static class AuthorDetails {
        public String service;
        public String displayName;
        public String username;
        public String avatarUrl;
        public FeedSectionLink sectionLink;

        protected void resolveIcon() {
            // if there is no avatarUrl, see if we can use the service icon instead
            if (avatarUrl == null) {
                if (service != null && !service.equals("flipboard")) {
                    final ConfigService configService = FlipboardManager.instance.getConfigService(service);
                    // Only replaces a missing avatar; a non-flipboard service's 64px opaque icon
                    // stands in for the person's picture.
                    avatarUrl = (configService.icon64OpaqueURL != null) ? configService.icon64OpaqueURL : null;
                }
            }
        }
    }

    /**
     * A single rendered comment, built either from a commentary entry or from a reply-chain item;
     * the commentary field stays null for the reply-chain case.
     */
    private static class Comment extends AuthorDetails {
        long timestamp;
        final String commentId;
        final boolean canDelete;
        Commentary commentary;
        List<FeedSectionLink> sectionLinks;
        String text;

        Comment(Commentary commentary) {
            this.service = commentary.service;
            this.displayName = commentary.authorDisplayName;
            this.username = commentary.authorUsername;
            this.avatarUrl = commentary.authorImage != null ? commentary.authorImage.getImage() : null;
            this.text = commentary.text;
            // dateCreated is in seconds while TimeUtil works in milliseconds, so 60 becomes 60000.
            this.timestamp = commentary.dateCreated * 1000L;
            this.commentId = commentary.id;
            this.commentary = commentary;
            this.sectionLinks = commentary.sectionLinks;
            if (sectionLinks != null) {
                for (FeedSectionLink fsl : sectionLinks) {
                    if (fsl.isAuthor()) {
                        this.sectionLink = fsl;
                        break;
                    }
                }
            }
            // Server-provided permission; it decides whether the Remove entry stays in the
            // overflow menu.
            this.canDelete = commentary.canDelete;
            resolveIcon();
        }

        Comment(FeedItem conversation) {
            this.service = conversation.service;
            this.displayName = conversation.authorDisplayName;
            this.username = conversation.authorUsername;
            this.avatarUrl = conversation.authorImage != null ? conversation.authorImage.getImage() : null;
            this.text = conversation.text;
            this.timestamp = conversation.dateCreated * 1000L;
            this.commentId = conversation.id;
            this.sectionLinks = conversation.sectionLinks;
            this.sectionLink = conversation.getAuthorSectionLink();
            // Reply-chain comments can never be deleted from here, and with commentary left null
            // removeComment will not edit the item after a server delete.
            this.canDelete = false;
            resolveIcon();
        }
    }

    public CommentaryList(Context context) {
        super(context);
    }

    public CommentaryList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(FlipboardActivity activity) {
        this.activity = activity;
    }

    String getStringById(int id) {
        return getResources().getString(id);
    }

    @Override
    public void onCommentaryChanged(final HasCommentaryItem hasCommentaryItem, int version) {
        // The change callback may arrive off the UI thread, and refreshing rebuilds views, so it
        // is posted to the UI thread; the version number is not used.
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshCommentary();
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Stops commentary-change callbacks from the primary item so a detached card is not
        // rebuilt.
        if (feedItem != null) {
            feedItem.getPrimaryItem().removeObserver(this);
        }
    }

    /**
     * Rebuilds every block from feedItem; container id social_card_middle must exist in the
     * inflated layout, and feedItem and section must be set.
     */
    void refreshCommentary() {
        // remove previously added comment and non-comment sections
        ViewGroup container = (ViewGroup) findViewById(R.id.social_card_middle);
        View view;
        // findViewWithTag returns one match at a time, so each tag is looped until none remain; a
        // single call would leave duplicate blocks from earlier refreshes.
        while ((view = container.findViewWithTag(0)) != null) {
            container.removeView(view);
        }
        container = (ViewGroup) findViewById(R.id.social_card_middle);
        // Tag 2 (conversation block) is removed as well, so conversation comments don't accumulate
        // across refreshes.
        while ((view = container.findViewWithTag(1)) != null) {
            container.removeView(view);
        }
        while ((view = container.findViewWithTag(2)) != null) {
            container.removeView(view);
        }

        // Flipped-in and mention blocks are built first; like, shared-with and comment blocks are
        // posted to the UI thread afterwards.
        addFlippedInSection();
        addMentionSection();

        // Cross-posts are merged in, so their likes, shares and comments add to the same groups
        // and totals as the main item.
        List<FeedItem> feedItems = new ArrayList<FeedItem>();
        feedItems.add(feedItem);
        if (feedItem.crossPosts != null) {
            feedItems.addAll(feedItem.crossPosts);
        }

        User user = FlipboardManager.instance.getUser();
        // Non-comment entries grouped by their header text; two services whose like string is the
        // same share one group.
        final Map<String, List<NonComment>> nonCommentsByKey = new ArrayMap<String, List<NonComment>>();
        // Records, per commentary type, each header key in the order first seen, which fixes the
        // order groups are rendered in.
        final Map<String, List<String>> typeToKeys = new ArrayMap<String, List<String>>();
        final List<Commentary> comments = new ArrayList<Commentary>();
        final List<FeedItem> conversations = new ArrayList<>();
        // Total per header key: listed entries plus the unlisted remainder added after the loop,
        // later used for the "+ N more" text.
        final Map<String, Integer> countsByKey = new ArrayMap<String, Integer>();

        // Sum of the server's comment counts over all merged items; addComments shows nothing when
        // it is zero.
        int unifiedCommentCount = 0;
        for (FeedItem unified : feedItems) {
            if (unified.commentary != null) {
                // Start from the server totals; each listed like or share is subtracted below so
                // what remains is the number not listed individually.
                int shareCount = unified.commentary.shareCount;
                int likeCount = unified.commentary.likeCount;
                unifiedCommentCount += unified.commentary.commentCount;
                // The service of the first commentary entry, falling back to the item's own
                // service; it names the keys the unlisted remainders are added under.
                ConfigService conversationService = null;
                if (unified.commentary.inReplyToChain != null) {
                    // Reply-chain items are kept apart from regular comments and rendered in their
                    // own block with tag 2.
                    conversations.addAll(unified.commentary.inReplyToChain);
                }

                for (Commentary commentary : unified.commentary.commentary) {
                    ConfigService service = FlipboardManager.instance.getConfigService(commentary.service);
                    if (conversationService == null) {
                        conversationService = service;
                    }
                    if (commentary.type.equals("comment")) {
                        comments.add(commentary);
                    } else {
                        // ignore the user's own like commentaries from google reader
                        if (commentary.type.equals("like") && commentary.service.equals("googlereader") &&
                                user.isOwnAccount(commentary.service, commentary.userid)) {
                            // Skipped before any counting, so the user's own Google Reader like
                            // neither appears as an avatar nor lowers likeCount.
                            continue;
                        }
                        String key = null;
                        if (commentary.type.equals("like")) {
                            // Follows the like's own service, so only services that hide likes
                            // list no like avatars.
                            if (service.hideLikesInSocialCard) {
                                // A null key drops the entry entirely, and likeCount is not
                                // decremented for it.
                                key = null;
                            } else {
                                key = SocialFormatter.getLikesString(getContext(), service);
                            }
                        } else if (commentary.type.equals("share")) {
                            key = service.pluralShareItemString();
                        } else if (commentary.type.equals("sharedwith")) {
                            key = getResources().getString(R.string.social_sharedwith_header);
                        }
                        // Types other than like, share and sharedwith get no key and are neither
                        // listed nor counted.
                        if (key != null) {
                            // The first entry for a key creates its list and zero count and
                            // appends the key to its type's list, so duplicates in typeToKeys
                            // cannot occur.
                            if (!nonCommentsByKey.containsKey(key)) {
                                nonCommentsByKey.put(key, new ArrayList<NonComment>());
                                countsByKey.put(key, 0);
                                String type = commentary.type;
                                List<String> keys = typeToKeys.get(type);
                                if (keys == null) {
                                    keys = new ArrayList<String>();
                                    typeToKeys.put(type, keys);
                                }
                                keys.add(key);
                            }
                            nonCommentsByKey.get(key).add(new NonComment(commentary));
                            countsByKey.put(key, countsByKey.get(key) + 1);
                            // For example, a likeCount of 10 with 3 listed likes leaves 7, which
                            // is added to the same key after the loop.
                            if (commentary.type.equals("like")) {
                                likeCount -= 1;
                            } else if (commentary.type.equals("share")) {
                                shareCount -= 1;
                            }
                        }
                    }
                }
                // Used when the item had no commentary entries at all.
                if (conversationService == null) {
                    conversationService = FlipboardManager.instance.getConfigService(unified.service);
                }
                // Adds unlisted shares to the share header's count, creating the count if no share
                // was listed.
                if (shareCount > 0) {
                    String key = conversationService.pluralShareItemString();
                    if (!countsByKey.containsKey(key)) {
                        countsByKey.put(key, Integer.valueOf(shareCount));
                    } else {
                        countsByKey.put(key, countsByKey.get(key) + shareCount);
                    }
                }
                // This check uses the conversation service's flag, as listed likes use their own
                // service's.
                if (likeCount > 0 && !conversationService.hideLikesInSocialCard) {
                    // Continuing the example, the like key holds 3 listed entries and gets 7 more,
                    // for a count of 10.
                    String key = SocialFormatter.getLikesString(getContext(), conversationService);
                    if (!countsByKey.containsKey(key)) {
                        countsByKey.put(key, Integer.valueOf(likeCount));
                    } else {
                        countsByKey.put(key, countsByKey.get(key) + likeCount);
                    }
                }
            }
        }

        Collections.sort(conversations, new Comparator<FeedItem>() {
            @Override
            public int compare(@NonNull FeedItem fi1, @NonNull FeedItem fi2) {
                // Reply-chain items are ordered newest first.
                long result = fi1.dateCreated - fi2.dateCreated;

                // The long difference is reduced to its sign instead of being cast to int, which
                // could overflow and flip the order for distant timestamps.
                return (result > 0) ? -1 : (result == 0) ? 0 : 1;
            }
        });

        Collections.sort(comments, new Comparator<Commentary>() {
            @Override
            public int compare(@NonNull Commentary commentary1, @NonNull Commentary commentary2) {
                // Oldest first by default; newestCommentsFirst in config multiplies the sign by -1
                // to reverse it.
                long result = commentary1.dateCreated - commentary2.dateCreated;
                result = (result > 0) ? 1 : (result == 0) ? 0 : -1;
                result *= config.newestCommentsFirst ? -1 : 1;

                // The value is already -1, 0 or 1 here, so the cast cannot lose information.
                return (int) result;
            }
        });

        // Copied to a final local so the posted Runnable can capture it.
        final int commentCount = unifiedCommentCount;
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only sharedwith and like groups are drawn, shared-with first; share groups
                // gathered above are not drawn by this pass. Keys come from typeToKeys, so a
                // remainder count shows only under a key that had at least one listed entry.
                for (String type : new String[]{"sharedwith", "like"}) {
                    List<String> keys = typeToKeys.get(type);
                    if (keys != null) {
                        for (String key : keys) {
                            addNonCommentSection(key, nonCommentsByKey.get(key), countsByKey.get(key));
                        }
                    }
                }
                addComments(comments, commentCount);
                addConversationComments(conversations);
            }
        });
    }

    /**
     * Each reply-chain item becomes a Comment appended to the block tagged 2, under the
     * conversation header.
     */
    void addConversationComments(List<FeedItem> conversationComments) {
        for (FeedItem conversationComment : conversationComments) {
            addCommentView(new Comment(conversationComment), 2, R.string.comments_view_header_conversation);
        }
    }

    void addComments(List<Commentary> comments, int count) {
        // With a server comment total of zero no comments are drawn, even when the list has
        // entries.
        if (count > 0) {
            for (Commentary commentary : comments) {
                if ("comment".equals(commentary.type)) {
                    addCommentView(new Comment(commentary), 0, R.string.social_comments_header);
                }
            }
        }
    }

    /**
     * Appends one comment row to the block for the given tag, creating that block with the given
     * header on first use; later rows reuse it.
     */
    private void addCommentView(final Comment comment, int tag, int commentsHeaderViewId) {
        // Filter out comments from blocked authors.
        if (mutedAuthors == null) {
            // The state may not be loaded yet; mutedAuthors then stays null and the lookup is
            // retried on the next comment.
            UserState.State state = FlipboardManager.instance.getUser().getUserState().state;
            if (state != null && state.data != null && state.data.mutedAuthors != null) {
                mutedAuthors = state.data.mutedAuthors;
            }
        }

        boolean blocked = false;
        // Matching is by username only, so a comment without a username is never hidden.
        if (mutedAuthors != null && comment.username != null) {
            for (UserState.MutedAuthor mutedAuthor : mutedAuthors) {
                blocked = blocked || comment.username.equals(mutedAuthor.authorUsername);
            }
        }

        if (!blocked) {
            String displayName = comment.displayName != null ? comment.displayName : null;
            String avatarUrl = comment.avatarUrl != null ? comment.avatarUrl : null;
            String text = comment.text != null ? comment.text : null;
            long timestamp = comment.timestamp;
            // The block is looked up by tag each call, so all rows of one tag share a single
            // header view.
            ViewGroup container = (ViewGroup) findViewById(R.id.social_card_middle);
            View view = container.findViewWithTag(tag);
            // A fresh block hides its who-text line because comment blocks show rows, not a names
            // summary.
            if (view == null) {
                view = View.inflate(getContext(), layoutId, null);
                view.setTag(tag);
                FLTextIntf headerView = (FLTextIntf) view.findViewById(R.id.social_card_commentary_title);
                headerView.setText(getResources().getString(commentsHeaderViewId));
                View tv = view.findViewById(R.id.social_card_commentary_who_text);
                tv.setVisibility(View.GONE);
                container.addView(view);
            }
            // Each comment is a separate row inflated without a parent, added to the block's
            // comments area below.
            View commentView = View.inflate(getContext(), R.layout.social_card_single_comment, null);
            final ImageView iconView = (ImageView) commentView.findViewById(R.id.social_card_comment_author_avatar);
            if (avatarUrl != null) {
                Load.with(activity).circleCrop().load(avatarUrl).placeholder(R.drawable.avatar_default).into(iconView);
            } else {
                iconView.setImageResource(R.drawable.avatar_default);
            }
            // The avatar carries the Comment as its tag, which onClick turns into the author
            // popover.
            iconView.setTag(comment);
            iconView.setOnClickListener(this);
            FLTextIntf displayNameView = (FLTextIntf) commentView.findViewById(R.id.social_card_comment_author_text);
            displayNameView.setText(displayName);
            ((TextView) commentView.findViewById(R.id.social_card_comment_text)).setText(
                    FLTextUtil.linkify(text == null ? "" : text, comment.sectionLinks, section, feedItem.flintAd, "sectionLink"));
            // The stored timestamp is in milliseconds, matching what formatTimeAgo is given here.
            CharSequence dateString = TimeUtil.formatTimeAgo(getContext(), timestamp);
            FLTextIntf timeAgoView = (FLTextIntf) commentView.findViewById(R.id.social_card_comment_time_ago);
            timeAgoView.setText(dateString);
            final ViewGroup commentsMiddle = (ViewGroup) view.findViewById(R.id.social_card_comments_middle);
            ViewGroup nonCommentsMiddle = (ViewGroup) view.findViewById(R.id.social_card_non_comments_middle);
            nonCommentsMiddle.setVisibility(View.GONE);
            // Tagged with the comment id so the flag handler can later find and remove every row
            // by the same author.
            commentView.setTag(comment.commentId);
            commentsMiddle.addView(commentView);

            commentView.setLongClickable(true);
            // set up overflow menu
            final ImageView overflowButton = (ImageView) commentView.findViewById(R.id.social_card_comment_report_overflow);

            // The menu is built once per row and only shown when the overflow button is tapped.
            final PopupMenu menu = new PopupMenu(getContext(), overflowButton);
            menu.inflate(R.menu.comment);
            // Reporting is offered only for Flipboard comments on an item with an id.
            boolean canReportAsInappropriate = (comment.service != null && comment.service.equalsIgnoreCase("flipboard") && feedItem.id != null);
            // Users cannot report their own comments. comment.commentary is null for conversation
            // comments, so it is checked before its user id is read.
            if (canReportAsInappropriate && comment.commentary != null && comment.commentary.userid.equals(FlipboardManager.instance.getUser().uid)) {
                // Conversation comments keep report enabled because their commentary is null, so
                // only regular comments by the current user lose it.
                canReportAsInappropriate = false;
            }

            // The overflow button is hidden when neither action applies, so the menu is never
            // shown empty.
            overflowButton.setVisibility(canReportAsInappropriate || comment.canDelete ? View.VISIBLE : View.GONE);
            if (!canReportAsInappropriate) {
                menu.getMenu().removeItem(R.id.menu_comment_flag);
            }

            if (!comment.canDelete) {
                menu.getMenu().removeItem(R.id.menu_comment_remove);
            }

            // Both actions ask for confirmation first; the server call happens only on the
            // positive button.
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();

                    switch (itemId) {
                        case R.id.menu_comment_flag:
                            FLAlertDialogFragment flagDialog = new FLAlertDialogFragment();
                            flagDialog.setTitleId(R.string.are_you_sure);
                            flagDialog.setMessageId(R.string.report_author_alert_message);
                            flagDialog.setNegativeButtonId(R.string.cancel_button);
                            flagDialog.setPositiveButtonId(R.string.flag_inappropriate);
                            flagDialog.setListener(new FLDialogAdapter() {
                                @Override
                                public void onPositiveClick(DialogFragment fragment) {
                                    // Sends the report and mutes the author; the local hiding
                                    // below does not wait for the server reply.
                                    flagComment(comment, "reportComment");
                                    // remove the reported author's comments
                                    CommentaryResult.Item commentInfo = feedItem.commentary;
                                    // Walks the main item's commentary only, removing rows whose
                                    // author username matches; rows live under this block's
                                    // commentsMiddle, so other blocks are untouched.
                                    if (commentInfo != null) {
                                        for (Commentary commentary : commentInfo.commentary) {
                                            if ((commentary != null) && commentary.type.equals("comment")) {
                                                if (commentary.authorUsername.equals(comment.username)) {
                                                    View view = commentsMiddle.findViewWithTag(commentary.id);
                                                    commentsMiddle.removeView(view);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                            // Requires activity to be set, since the dialog uses its fragment
                            // manager.
                            flagDialog.show(activity.getSupportFragmentManager(), "flag");
                            return true;

                        case R.id.menu_comment_remove:
                            FLAlertDialogFragment removeDialog = new FLAlertDialogFragment();
                            removeDialog.setTitleId(R.string.are_you_sure);
                            removeDialog.setMessageId(R.string.remove_comment_alert_message);
                            removeDialog.setPositiveButtonId(R.string.remove_button);
                            removeDialog.setNegativeButtonId(R.string.cancel_button);
                            removeDialog.setListener(new FLDialogAdapter() {
                                @Override
                                public void onPositiveClick(DialogFragment fragment) {
                                    // The row is not removed here; the view changes only if the
                                    // item updates after removeComment completes.
                                    removeComment(comment);
                                }
                            });
                            removeDialog.show(activity.getSupportFragmentManager(), "remove_comment");
                            return true;
                    }
                    return false;
                }
            });

            overflowButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    menu.show();
                }
            });
        }
    }

    /**
     * Deletes the comment on the server off the main thread and handles the result on the main
     * thread.
     */
    void removeComment(final Comment comment) {
        // The request uses the item's social id and the comment id; success and failure both land
        // on the main thread.
        FlapClient.getClient().removeComment(feedItem.getSocialId(), comment.commentId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverAdapter<FlapObjectResult<Map<String, Object>>>() {
            @Override
            public void onError(Throwable e) {
                // Errors are reported only while the card is attached, since the activity may be
                // gone otherwise.
                if (attached) {
                    String string = activity.getString(R.string.social_error_short_title_format);
                    activity.getMessageHelper().showError(Format.format(string, new Object[]{activity.getString(R.string.remove_button)}));
                }
            }

            @Override
            public void onCompleted() {
                // Only commentary-based comments are removed from the item model; reply-chain
                // comments have no commentary to remove.
                if (attached && comment.commentary != null) {
                    feedItem.removeCommentOnUIThread(comment.commentary);
                }
            }
        });
    }

    /**
     * Reports the comment with the given key and records its author as muted, so addCommentView
     * hides their comments in later refreshes once the muted list includes them.
     */
    void flagComment(Comment comment, String key) {
        FlipboardManager fm = FlipboardManager.instance;
        final User user = fm.getUser();
        // The result only reaches the log; neither success nor failure changes what is shown.
        final Flap.TypedResultObserver<Map<String, Object>> observer = new Flap.TypedResultObserver<Map<String, Object>>() {
            public void onFlagged(Map<String, Object> result) {
                Log.main.info("successfully flagged item %s ", feedItem.id);
            }

            @Override
            public void notifySuccess(Map<String, Object> success) {
                onFlagged(success);
            }

            @Override
            public void notifyFailure(String message) {
                Log.main.warning("failed to flag %s ", feedItem.id);
            }
        };
        // The flag request is sent with the comment id, the item and the current section.
        fm.getFlap().flag(user, section, feedItem, comment.commentId, key, observer);

        // keep track muted authors for comment filtering.
        UserState.MutedAuthor authorToMute = new UserState.MutedAuthor();
        // The muted entry is keyed by username, the same field addCommentView compares against.
        authorToMute.authorUsername = comment.username;
        authorToMute.authorDisplayName = comment.displayName;
        authorToMute.serviceName = comment.service;

        // Muting happens right away, independent of the flag request's outcome.
        user.muteAuthors(Collections.singletonList(authorToMute), null);
    }

    /**
     * Shows up to three magazines this item was flipped into, as a non-comment block tagged 1 so
     * the next refresh removes it.
     */
    private void addFlippedInSection() {
        if (!FlipboardManager.flippedInDisabled) {
            final List<FeedSectionLink> flippedInSections = collectMagazineLinks(feedItem);
            // With no magazine links the block is not built at all.
            if (flippedInSections.size() > 0) {
                final ViewGroup container = (ViewGroup) findViewById(R.id.social_card_middle);
                final View simpleView = View.inflate(getContext(), layoutId, null);
                final ViewGroup nonCommentsMiddle = (ViewGroup) simpleView.findViewById(R.id.social_card_non_comments_middle);
                // The tag is set before the view is posted and added, so a refresh that runs later
                // can still find and remove it.
                simpleView.setTag(1);
                // Thumbs are added and the block attached on the UI thread; the comments area and
                // who-text are hidden because this block shows only thumbnails.
                FlipboardManager.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (FeedSectionLink fsl : flippedInSections) {
                            View tv = createMagazineThumb(fsl);
                            nonCommentsMiddle.addView(tv);
                        }
                        FLTextIntf headerView = (FLTextIntf) simpleView.findViewById(R.id.social_card_commentary_title);
                        headerView.setText(getContext().getResources().getString(R.string.social_flipped_in_header));
                        container.addView(simpleView);
                        // hide the comments area
                        View view = simpleView.findViewById(R.id.social_card_comments_middle);
                        view.setVisibility(View.GONE);
                        nonCommentsMiddle.setVisibility(View.VISIBLE);
                        // hide the who text
                        view = simpleView.findViewById(R.id.social_card_commentary_who_text);
                        view.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Lists links of type textLink from the original item, falling back to the item itself, as a
     * Mentions block.
     */
    private void addMentionSection() {
        // A reflip carries the mentions on the original, so that item's links are used when
        // present.
        FeedItem actualItem = feedItem.original != null ? feedItem.original : feedItem;
        if (actualItem.sectionLinks != null) {
            List<NonComment> mentions = null;
            for (FeedSectionLink sectionLink : actualItem.sectionLinks) {
                if (sectionLink.isType("textLink")) {
                    if (mentions == null) {
                        mentions = new ArrayList<NonComment>();
                    }
                    mentions.add(new NonComment(sectionLink));
                }
            }
            if (mentions != null) {
                // The count equals the number of mentions, so the subtext never adds "+ N more".
                addNonCommentSection(getStringById(R.string.social_mentions_header), mentions, mentions.size());
            }
        }
    }

    // this represents one non-comment section, such as a set of 'likes' or a set of 'shares'
    void addNonCommentSection(String header, List<NonComment> unifiedNonComments, int subTextCount) {
        // Renders one group such as likes or shared-with: one avatar per entry, a title and a
        // names line; nothing is added when the count is zero or no entry has a display name.
        if (subTextCount > 0) {
            String title = header != null ? JavaUtil.formatTitle(header) : "";
            String subText = null;
            String name1 = null, name2 = null;
            // Counts entries with a display name; only the first two names are kept for the
            // subtext.
            int subTextNumNames = 0;
            ViewGroup container = (ViewGroup) findViewById(R.id.social_card_middle);
            View view = View.inflate(getContext(), layoutId, null);
            ViewGroup nonCommentsMiddle = (ViewGroup) view.findViewById(R.id.social_card_non_comments_middle);
            Resources resources = getResources();
            // One LayoutParams instance is shared by every avatar in the group, giving each the
            // same size and right margin.
            FrameLayout.LayoutParams authorLayoutParams = new FrameLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.author_icon_size),
                    resources.getDimensionPixelSize(R.dimen.author_icon_size));
            authorLayoutParams.setMargins(0, 0, resources.getDimensionPixelSize(R.dimen.social_card_avatar_margin), 0);
            // Each entry gets an avatar carrying its NonComment as the tag, so tapping it opens
            // the author popover.
            for (NonComment comment : unifiedNonComments) {
                String displayName = comment.displayName != null ? comment.displayName : null;
                String avatarUrl = comment.avatarUrl != null ? comment.avatarUrl : null;
                final ImageView iconView = new ImageView(getContext());
                iconView.setLayoutParams(authorLayoutParams);
                nonCommentsMiddle.addView(iconView);
                if (avatarUrl != null) {
                    Load.with(activity).circleCrop().load(avatarUrl).placeholder(R.drawable.avatar_default).into(iconView);
                } else {
                    iconView.setImageResource(R.drawable.avatar_default);
                }
                iconView.setTag(comment);
                iconView.setOnClickListener(this);
                // Entries without a display name still show an avatar but are not counted toward
                // the names used in the subtext.
                if (displayName != null) {
                    if (subTextNumNames == 0) {
                        name1 = displayName;
                    } else if (subTextNumNames == 1) {
                        name2 = displayName;
                    }
                    subTextNumNames++;
                }
            }
            // The view is attached only if at least one name exists; otherwise the inflated block
            // is dropped.
            if (subTextNumNames > 0) {
                // Tag 1 lets refreshCommentary remove this group on the next rebuild.
                view.setTag(1);
                FLTextIntf titleView = (FLTextIntf) view.findViewById(R.id.social_card_commentary_title);
                titleView.setText(title);
                container.addView(view);
                // hide the comments area
                View commentsMiddle = view.findViewById(R.id.social_card_comments_middle);
                commentsMiddle.setVisibility(View.GONE);
                nonCommentsMiddle.setVisibility(View.VISIBLE);
                // the bit of text like "Bob, Mark, Sue + 8 more"
                if (subTextCount == 1 && subTextNumNames == 1) {
                    // One entry with one name shows just that name.
                    subText = name1;
                } else if (subTextCount == 2 && subTextNumNames == 2) {
                    // Two entries with both names known use the two-person format.
                    subText = Format.format(getStringById(R.string.two_person_like_format), name1, name2);
                } else if (subTextCount >= 2) {
                    // Otherwise the first name plus the rest; a count of 10 gives otherCount 9 and
                    // the plural format, a count of 2 with one known name gives 1 and the singular
                    // format.
                    int otherCount = subTextCount - 1;
                    if (otherCount == 1) {
                        subText = Format.format(getStringById(R.string.multiple_person_like_singular_format), name1, otherCount);
                    } else {
                        subText = Format.format(getStringById(R.string.multiple_person_like_plural_format), name1, otherCount);
                    }
                }
                FLTextIntf textView = (FLTextIntf) view.findViewById(R.id.social_card_commentary_who_text);
                textView.setText(subText);
            }
        }
    }

    /**
     * Gathers magazine links from share commentaries, stopping at FLIPPED_IN_LIMIT; returns null
     * for a null item and an empty list when none are found.
     */
    private List<FeedSectionLink> collectMagazineLinks(FeedItem f) {
        if (f == null) {
            return null;
        }

        final int FLIPPED_IN_LIMIT = 3;
        final List<FeedSectionLink> result = new ArrayList<FeedSectionLink>();

        // Assigns the given item to the field; the caller passes feedItem itself, so the field
        // keeps its value.
        feedItem = f;
        if (f.commentary != null && f.commentary.commentary != null) {
            for (Commentary commentary : f.commentary.commentary) {
                if ("share".equals(commentary.type) && commentary.sectionLinks != null) {
                    for (FeedSectionLink sf : commentary.sectionLinks) {
                        if (sf.isMagazine()) {
                            // The link is copied before username is set, so the item's own link
                            // keeps its value while the copy carries the sharer's display name for
                            // the thumb.
                            FeedSectionLink copy = sf.copy();
                            copy.username = commentary.authorDisplayName;
                            result.add(copy);
                            // For example, two shares with two magazine links each stop after the
                            // first link of the second share.
                            if (result.size() >= FLIPPED_IN_LIMIT) {
                                // Returning here stops both loops, so no share commentary can add
                                // links beyond the limit.
                                return result;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds one clickable magazine thumbnail sized by dimension resources, tagged with its link
     * for onClick.
     */
    View createMagazineThumb(FeedSectionLink fsl) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the view may have no layout params yet; the branch below
        // creates or resizes them.
        MagazineThumbView tv = (MagazineThumbView) inflater.inflate(R.layout.share_magazine_thumb, null);
        FLMediaView fl = (FLMediaView) tv.findViewById(R.id.thumb);
        FLTextIntf titleTextView = (FLTextIntf) tv.findViewById(R.id.title);
        Resources resources = getContext().getResources();
        int width = resources.getDimensionPixelSize(R.dimen.social_card_flipped_in_magazine_width);
        int height = resources.getDimensionPixelSize(R.dimen.social_card_flipped_in_magazine_height);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        tv.setLayoutParams(lp);
        // The margin is set on the same params object already given to the view, so it still
        // applies when the view is added.
        lp.setMargins(0, 0, resources.getDimensionPixelSize(R.dimen.social_card_avatar_margin), 0);
        if (fsl.image != null && fsl.image.smallURL != null) {
            Load.with(getContext()).load(fsl.image.smallURL).into(fl);
        }
        if (fsl.title != null) {
            titleTextView.setText(fsl.title);
        }
        if (fsl.username != null) {
            tv.setAuthor(fsl.username);
        }
        // The link tag is what onClick uses to open the magazine.
        tv.setTag(fsl);
        tv.setOnClickListener(this);
        return tv;
    }

    @Override
    public void onClick(@NonNull View v) {
        // Taps are ignored while navigation is locked or interaction is blocked.
        if (FlipboardManager.instance.isNavigationLocked() || FlipboardManager.instance.isInteractionBlocked()) {
            return;
        }
        // Avatars carry AuthorDetails tags and thumbs carry FeedSectionLink tags, so the tag type
        // and view class choose the action.
        if (v.getTag() instanceof AuthorDetails) {
            showAuthorPopover(v, (AuthorDetails) v.getTag());
        } else if (v instanceof MagazineThumbView) {
            if (v.getTag() != null) {
                FeedSectionLink fsl = (FeedSectionLink) v.getTag();
                ActivityUtil.INSTANCE.openSectionLink(getContext(), fsl, "authorPopover");
            }
        }
    }

    /**
     * Builds and shows a popover for an author: avatar, service icon, display name, optional
     * handle, optional section link and optional profile action.
     */
    private void showAuthorPopover(View view, final AuthorDetails fsl) {
        // The author's service decides the icon and whether and how the handle is shown.
        ConfigService config = FlipboardManager.instance.getConfigService(fsl.service);
        final FLPopoverWindow popover = new FLPopoverWindow(getContext(), view, R.layout.status_popover);
        final int backgroundColor = getResources().getColor(R.color.lightgray_background);
        final int popoverColor = getResources().getColor(R.color.background_light);
        popover.setColors(backgroundColor, popoverColor, 0);
        int popoverBase = getResources().getDimensionPixelSize(R.dimen.popover_arrow_base);
        int popoverHeight = getResources().getDimensionPixelSize(R.dimen.popover_arrow_height);
        popover.setArrowSize(popoverBase, popoverHeight);
        View popoverView = popover.contentView;

        ImageView authorIcon = (ImageView) popoverView.findViewById(R.id.popover_author_icon);
        if (fsl.avatarUrl != null) {
            Load.with(getContext()).circleCrop().load(fsl.avatarUrl).into(authorIcon);
        } else {
            authorIcon.setImageResource(R.drawable.avatar_default);
        }

        // show service icon
        if (config.icon32URL != null) {
            FLMediaView serviceIcon = (FLMediaView) popoverView.findViewById(R.id.popover_service_icon);
            Load.with(getContext()).load(config.icon32URL).into(serviceIcon);
        }

        if (fsl.displayName != null) {
            FLTextIntf authorName = (FLTextIntf) popoverView.findViewById(R.id.popover_author_name);
            authorName.setText(fsl.displayName);
        }

        // tapping the author button opens the author's section
        final View popoverAuthorButton = popoverView.findViewById(R.id.popover_author_button);
        // The author button opens a section only when the link allows it within the current
        // section; otherwise the button gets no listener and no disclosure arrow.
        if (fsl.sectionLink != null && fsl.sectionLink.canShowSection(section.getSectionId())) {
            View disclosureArrow = popoverView.findViewById(R.id.popover_author_disclosure_arrow);
            disclosureArrow.setVisibility(View.VISIBLE);
            popoverAuthorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    // The lock is checked again at tap time, since it can change while the popover
                    // is open.
                    if (FlipboardManager.instance.isNavigationLocked()) {
                        return;
                    }
                    if (v == popoverAuthorButton) {
                        popover.dismiss();
                        ActivityUtil.INSTANCE.openSectionLink((Context) activity, fsl.sectionLink, "authorPopover");
                    }
                }
            });
        }

        // Only services that show usernames in the popover get a handle line.
        if (fsl.username != null && config.displayUserNameInAvatarPopOver) {
            String stripped = fsl.username;
            // A leading @ is stripped before formatting, so "@name" becomes "name" and the
            // service's format adds its own prefix if any.
            if (stripped.startsWith("@")) {
                stripped = stripped.substring(1);
            }
            String usernameValue = Format.format(config.getProfilePopOverUserNameFormat(), stripped);
            FLTextIntf usernameTextView = (FLTextIntf) popoverView.findViewById(R.id.popover_author_handle);
            usernameTextView.setText(usernameValue);
        }

        View textLink = popoverView.findViewById(R.id.popover_text_button);
        // The text button is always hidden in this popover.
        textLink.setVisibility(View.GONE);

        // The profile action is added only when the author link carries a username, since the user
        // options act on that link.
        if (fsl.sectionLink != null && fsl.sectionLink.username != null) {
            FLToolbar toolbar = (FLToolbar) popoverView.findViewById(R.id.toolbar);
            MenuItem item = toolbar.getMenu().add(0, R.id.menu_humanoid, 0, R.string.view_user_profile);
            item.setIcon(R.drawable.profile_button);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            toolbar.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.menu_humanoid) {
                        // Hands the current section, the author's link, the item and the popover
                        // to SocialHelper, which shows the user options.
                        SocialHelper.showUserOptions(
                                activity,
                                section,
                                fsl.sectionLink,
                                feedItem,
                                popover);
                        return true;
                    }
                    return false;
                }

            });
        }

        popover.showPopover();
    }

}
