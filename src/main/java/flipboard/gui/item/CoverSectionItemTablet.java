/*
 * Builds a tablet section-cover page. bind picks a cover image from the item, its featured item,
 * the section's cover item or the first sub-item, fills the title, subtitle, author and photo
 * caption, and lists section items as cards up to a configured count. onFinishInflate must run
 * before bind, because it caches the child views and the cover image's layout params, background
 * and foreground. onPageOffsetChange uses those cached values to swap the cover for an empty copy
 * when the page is far away, and reloads it when the page comes near. showContributors rebuilds
 * the avatar row and authors line, refreshItem requests item details, and the sectionLink observer
 * added in bind is removed in recycle.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import flipboard.app.DimenIds;
import flipboard.app.DrawableIds;
import flipboard.app.FlipboardApplication;
import flipboard.app.IntegerIds;
import flipboard.app.LayoutIds;
import flipboard.app.StringIds;
import flipboard.app.ViewIds;
import flipboard.c.Bindable;
import flipboard.c.ContributorGroup;
import flipboard.c.FeedItem;
import flipboard.c.ImageInfo;
import flipboard.c.ItemEvent;
import flipboard.c.SectionContributors;
import flipboard.c.UserInfo;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.gui.ImageScaleMode;
import flipboard.gui.PageOffsetListener;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;
import flipboard.util.StringFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoverSectionItemTablet extends FLRelativeLayout implements Bindable, PageOffsetListener, FeedItemHost {
    /**
     * Bound item, null until bind runs; its primary item supplies the author name and avatar.
     */
    FeedItem item;

    Section section;
    /**
     * Cover background, foreground and layout params are captured once in onFinishInflate, so the
     * empty replacement cover built in onPageOffsetChange looks and sits like the original.
     */
    Drawable coverBackground;
    Drawable coverForeground;
    ViewGroup.LayoutParams coverLayoutParams;

    /**
     * True while the cover has been replaced by an empty copy; it keeps the swap and the reload
     * from repeating on every offset change.
     */
    boolean coverRemoved;

    FLImageView coverImage;
    FLImageView headerImage;
    /**
     * Chosen in bind and kept so the cover can be reloaded when the page comes back near.
     */
    ImageInfo coverImageSource;
    /**
     * Index 0 is always the primary author; later entries are users with role "contributor", in
     * group order.
     */
    ArrayList<Contributor> contributors;

    FLTextView titleView;
    FLTextView subtitleView;
    FLTextView authorsView;
    FLTextView descriptionView;
    FLLabelTextView captionView;

    private ViewGroup coverContainer;
    private View firstPlaceholder;
    private View secondPlaceholder;
    private View footerView;

    /**
     * Fills the avatar row and the authors line from the author and the section's contributors.
     */
    void showContributors(SectionContributors contributorsResult) {
        // Holds the contributor whose userId matches the signed-in user's uid; if several match,
        // the last one wins.
        Contributor currentUser = null;
        contributors = new ArrayList<>();
        FeedItem primary = item.getPrimaryItem();
        contributors.add(new Contributor(this, primary.authorDisplayName, primary.authorUsername, primary.authorImage, true));
        // Sums each group's count rather than the users actually listed, so it can exceed the
        // number of names shown and drives the "and more" text.
        int totalCount = 0;
        if (contributorsResult != null && contributorsResult.groups != null) {
            for (ContributorGroup group : contributorsResult.groups) {
                List<UserInfo> users = group.users;
                totalCount += group.count;
                for (UserInfo user : users) {
                    if ("contributor".equals(user.role)) {
                        Contributor contributor = new Contributor(this, user.displayName, user.username, user.image, false);
                        contributors.add(contributor);
                        if (FlipboardManager.instance.getUser() != null
                                && FlipboardManager.instance.getUser().uid.equals(user.userId)) {
                            currentUser = contributor;
                        }
                    }
                }
            }
        }

        ViewGroup avatars = (ViewGroup) findViewById(ViewIds.contributor_avatars);
        Resources resources = getResources();
        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(
                resources.getDimensionPixelSize(DimenIds.avatar_size),
                resources.getDimensionPixelSize(DimenIds.avatar_size));
        avatarParams.setMargins(0, 0, resources.getDimensionPixelSize(DimenIds.avatar_margin), 0);
        // Cleared first so that repeated calls rebuild the row instead of stacking avatars.
        avatars.removeAllViews();

        FLImageView authorAvatar = (FLImageView) View.inflate(getContext(), LayoutIds.avatar_image, null);
        authorAvatar.setLayoutParams(avatarParams);
        avatars.addView(authorAvatar);
        if (primary.authorImage != null) {
            authorAvatar.setImage(primary.authorImage);
        } else {
            authorAvatar.setDefaultImage(DrawableIds.default_avatar);
        }
        // Counts avatars placed so far; the author's avatar is always the first.
        int avatarCount = 1;
        authorAvatar.setOnClickListener(new AuthorAvatarClickListener(this));

        // names collects a comma-separated list, and lastName remembers the last name appended so
        // it can later be split off for the "and" template.
        String lastName = null;
        StringBuffer names = new StringBuffer();
        int nameCount = 0;
        if (primary.authorDisplayName != null) {
            names.append(primary.authorDisplayName);
            nameCount = 1;
            lastName = primary.authorDisplayName;
        }

        // The signed-in contributor is placed right after the author. The avatar needs only a
        // non-null image, and the name counts toward the four-name cap.
        if (currentUser != null) {
            if (currentUser.image != null) {
                String url = currentUser.image.getUrl();
                FLImageView userAvatar = (FLImageView) View.inflate(getContext(), LayoutIds.avatar_image, null);
                userAvatar.setLayoutParams(avatarParams);
                avatars.addView(userAvatar);
                avatarCount = 2;
                userAvatar.setImageUrl(url);
                userAvatar.setOnClickListener(new UserAvatarClickListener(this));
            }
            if (currentUser.name != null) {
                if (nameCount == 0) {
                    names.append(currentUser.name);
                } else {
                    names.append(", " + currentUser.name);
                }
                nameCount++;
                lastName = currentUser.name;
            }
        }

        // Starts at 1 to skip the author and runs while either fewer than 6 avatars or fewer than
        // 4 names are placed. Avatars are added without checking the count, so the row stops only
        // when the loop ends.
        for (int index = 1; index < contributors.size() && (avatarCount < 6 || nameCount < 4); index++) {
            Contributor contributor = contributors.get(index);
            // Names are capped at 4 across the author, the signed-in user and other contributors;
            // the signed-in user is skipped because it was added above.
            if (contributor != currentUser && contributor.name != null && nameCount < 4) {
                if (nameCount == 0) {
                    names.append(contributor.name);
                } else {
                    names.append(", " + contributor.name);
                }
                lastName = contributor.name;
                nameCount++;
            }
            // Unlike the signed-in user's avatar, these also require a non-null URL.
            if (contributor != currentUser && contributor.image != null && contributor.image.getUrl() != null) {
                String url = contributor.image.getUrl();
                FLImageView contributorAvatar = (FLImageView) View.inflate(getContext(), LayoutIds.avatar_image, null);
                contributorAvatar.setLayoutParams(avatarParams);
                avatars.addView(contributorAvatar);
                avatarCount++;
                contributorAvatar.setImageUrl(url);
                contributorAvatar.setOnClickListener(new ContributorAvatarClickListener(this));
            }
        }

        // A size other than 1 means at least one contributor-role user was found; hideContributors
        // forces the single-author layout anyway.
        if (contributors.size() != 1 && !item.hideContributors) {
            avatars.setVisibility(View.VISIBLE);
            findViewById(ViewIds.single_author).setVisibility(View.GONE);
            View contributorsFooter = findViewById(ViewIds.footer_contributors);
            if (!section.isFooterHidden()) {
                AndroidUtil.setVisibility(contributorsFooter, 0);
            }
            // Example: groups with counts 4 and 3 give totalCount 7, so the template gets the
            // names and 7 - 4 = 3.
            if (totalCount > 4) {
                String template = getContext().getString(StringIds.contributors_and_more);
                authorsView.setText(StringFormat.format(template, names.toString(), totalCount - 4));
            } else if (lastName != null) {
                // Example: names "Ann, Bob, Cy" with lastName "Cy" gives lastIndex 10; deleting
                // from 8 leaves "Ann, Bob" for the template to join with "Cy". A single name sits
                // at index 0 and is shown as is.
                int lastIndex = names.lastIndexOf(lastName);
                if (lastIndex > 2) {
                    // drop the trailing ", " and last name so it can be joined by the template
                    names.delete(lastIndex - 2, names.length());
                    authorsView.setText(StringFormat.format(getContext().getString(StringIds.contributors_and_last),
                            names.toString(), lastName));
                } else {
                    authorsView.setText(names.toString());
                }
            }
        } else {
            // Single-author layout: the avatar row is hidden and only the "by" line is set.
            avatars.setVisibility(View.GONE);
            findViewById(ViewIds.single_author).setVisibility(View.VISIBLE);
            String author = item.getPrimaryItem().authorDisplayName;
            if (author != null) {
                String authorBy = getResources().getString(StringIds.by_author);
                authorsView.setText(StringFormat.format(authorBy, author));
            }
        }
    }

    public CoverSectionItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * getContext() must be an Activity, since it is cast to register this view for a context menu.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ((Activity) getContext()).registerForContextMenu(this);

        // The cover's params, background and foreground are read before any swap happens, so they
        // describe the inflated view.
        coverImage = (FLImageView) findViewById(ViewIds.cover_image);
        coverLayoutParams = coverImage.getLayoutParams();
        coverBackground = coverImage.getBackground();
        coverForeground = coverImage.getForeground();

        headerImage = (FLImageView) findViewById(ViewIds.header_image);
        titleView = (FLTextView) findViewById(ViewIds.title);
        subtitleView = (FLTextView) findViewById(ViewIds.subtitle);
        authorsView = (FLTextView) findViewById(ViewIds.authors);
        descriptionView = (FLTextView) findViewById(ViewIds.description);
        captionView = (FLLabelTextView) findViewById(ViewIds.caption);

        coverContainer = (ViewGroup) findViewById(ViewIds.item_list);

        firstPlaceholder = findViewById(ViewIds.item_list_header);
        secondPlaceholder = findViewById(ViewIds.item_list_end);

        footerView = findViewById(ViewIds.footer);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.section = section;
        this.item = item;

        // Registers for sectionLink events; onRefresh then re-reads the description, and recycle
        // removes the registration.
        if (item.sectionLink != null) {
            item.sectionLink.addObserver(this);
        }
        FlipboardManager.instance.prepareItems(Collections.singletonList(item));
        updateDescription();

        // Cover priority: the item's own cover, then the featured item's image (whose source URL
        // is tagged on the caption), then the section's cover item, and finally the first
        // sub-item's preview image.
        if (item.coverImage != null) {
            coverImageSource = item.coverImage;
        } else if (item.featuredItem != null) {
            coverImageSource = item.featuredItem.getImage();
            captionView.setTag(item.featuredItem.sourceUrl);
        } else if (section.getCoverItem() != null) {
            coverImageSource = section.getCoverItem().getImage();
        }
        if (coverImageSource == null && (item.subItems != null && item.subItems.size() > 0)) {
            coverImageSource = item.subItems.get(0).previewImage;
        }
        if (coverImageSource != null) {
            coverImage.setImage(coverImageSource);
        }

        // 0 is View.VISIBLE; a footer that is hidden for the section is left in its inflated
        // state.
        if (!section.isFooterHidden()) {
            AndroidUtil.setVisibility(footerView, 0);
        }

        FeedItem coverItem = item.getPrimaryItem();
        if (coverItem.authorImage != null) {
            headerImage.setScaleMode(ImageScaleMode.FIT);
            headerImage.setImage(coverItem.authorImage);
            AndroidUtil.setVisibility(headerImage, 0);
        } else {
            AndroidUtil.setVisibility(headerImage, View.GONE);
        }

        String title = item.getDisplayTitle();
        if (title != null) {
            titleView.setText(title);
        }

        subtitleView.setText(item.subtitle);

        // Sets the default "by" line; showContributors may overwrite it later.
        String author = item.getPrimaryItem().authorDisplayName;
        if (author != null) {
            String authorBy = getResources().getString(StringIds.by_author);
            authorsView.setText(StringFormat.format(authorBy, author));
        }

        // The caption comes from the cover image, or else from the featured item's byline; empty
        // strings leave the caption view unchanged.
        String caption = null;
        if (coverImageSource != null) {
            caption = coverImageSource.caption;
        }
        if (caption == null && item.featuredItem != null) {
            caption = item.featuredItem.getByline();
        }
        if (caption != null && caption.length() > 0) {
            captionView.setText(StringFormat.format(getResources().getString(StringIds.photo_credit), caption));
        }

        // The featured card counts toward maxCount and gets the large title on large screens.
        int itemsPresent = 0;
        int maxCount = getResources().getInteger(IntegerIds.max_cover_items);

        if (item.featuredItem != null) {
            addCard(item.featuredItem, coverContainer, FlipboardApplication.instance.isLargeScreen(), false);
            itemsPresent++;
        }
        int listIndex = 0;
        List<FeedItem> sectionItems = section.getItems();
        // Walks the section items until maxCount cards are placed or the list ends; rejected
        // candidates do not use up a slot.
        while (itemsPresent < maxCount && listIndex < sectionItems.size()) {
            FeedItem candidate = sectionItems.get(listIndex);

            // skip the featured item and, when there is one, items without an id
            if (item.featuredItem != null && (candidate.id == null || candidate.id.equals(item.featuredItem.id))) {
                listIndex++;
                continue;
            }

            // Decided before addCard. Example: with maxCount 5, the card added while itemsPresent
            // is 4 hides its divider; if that candidate is rejected, the next one gets the same
            // flag.
            boolean isLast = itemsPresent == maxCount - 1;
            if (addCard(candidate, coverContainer, false, isLast)) {
                itemsPresent++;
            }

            listIndex++;
        }

        // INVISIBLE keeps the placeholder's layout space while hiding it.
        if (itemsPresent == 0) {
            firstPlaceholder.setVisibility(INVISIBLE);
        }
        // Applies when the section holds more items than the cards placed.
        if (sectionItems.size() > itemsPresent) {
            secondPlaceholder.setVisibility(INVISIBLE);
        }

        // Requests full details for the item after the layout is filled.
        refreshItem();
    }

    /**
     * Adds a card to the container showing the feedItem's title and byline; returns whether one was added.
     */
    private boolean addCard(final FeedItem feedItem, ViewGroup container, boolean showLargeTitle, boolean isLast) {
        // type must be non-null, or equals throws a NullPointerException; section-cover items
        // never become cards.
        if (feedItem.type.equals("sectionCover")) {
            return false;
        }

        // Items without a title get no card and return false, so bind moves on to the next
        // candidate.
        if (feedItem.title != null && feedItem.title.length() > 0) {
            View card = View.inflate(getContext(), LayoutIds.cover_item_card, null);
            FLTextView title = (FLTextView) card.findViewById(ViewIds.title);
            FLTextView subtitle = (FLTextView) card.findViewById(ViewIds.byline);

            title.setText(feedItem.title);
            if (showLargeTitle) {
                title.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(DimenIds.large_title_size));
            }
            subtitle.setText(feedItem.getByline());

            container.addView(card);

            // The last card drops its divider so that no line trails the list.
            if (isLast) {
                View icon = card.findViewById(ViewIds.divider);
                icon.setVisibility(GONE);
            }
            return true;
        }
        return false;
    }

    @Override
    public final FeedItem getItem() {
        return item;
    }

    private void updateDescription() {
        // Reads sectionLink.meta.descriptionLines; if any link in that chain is missing, the
        // current text is left as is.
        if (item.sectionLink != null && item.sectionLink.meta != null && item.sectionLink.meta.descriptionLines != null) {
            StringBuilder paragraphs = new StringBuilder();
            List<String> descriptionParagraphs = item.sectionLink.meta.descriptionLines;
            for (String paragraph : descriptionParagraphs) {
                paragraphs.append(paragraph);
                // Compares by reference, so a newline follows each paragraph except those that are
                // the same object as the last element.
                if (paragraph != descriptionParagraphs.get(descriptionParagraphs.size() - 1)) {
                    paragraphs.append('\n');
                }
            }

            // An empty join leaves the previous description in place.
            if (paragraphs.length() > 0) {
                descriptionView.setText(paragraphs.toString());
            }
        }
    }

    @Override
    public final void onPageOffsetChange(boolean isOnLeft, int offset) {
        FlipboardManager.instance.checkpoint("CoverSectionItemTablet:onPageOffsetChange");

        // Near pages keep or reload the cover, and far pages drop it to an empty copy.
        if (AndroidUtil.isPageNearby(isOnLeft, offset)) {
            // Reloads only after a removal, so repeated near offsets do not call setImage again.
            if (coverRemoved) {
                coverRemoved = false;
                if (coverImageSource != null) {
                    coverImage.setImage(coverImageSource);
                }
            }
        } else {
            if (!coverRemoved) {
                coverRemoved = true;

                // replace the cover with an empty copy while the page is far away
                removeView(coverImage);

                // The copy is built from the old view; it is inserted at index 0 with the saved
                // params, so it stays behind the other children.
                coverImage = new FLImageView(getContext(), coverImage);
                coverImage.setBackgroundDrawable(coverBackground);
                coverImage.setForeground(coverForeground);
                addView(coverImage, 0, coverLayoutParams);
            }
        }
    }

    @Override
    public final String getDescription() {
        return "Image item";
    }

    @Override
    public final void recycle() {
        // item is null if bind never ran.
        if (item != null && item.sectionLink != null) {
            item.sectionLink.removeObserver(this);
        }
    }

    @Override
    public final void onRefresh(ItemEvent event) {
        updateDescription();
    }

    public final void refreshItem() {
        // Wraps the single bound item in a list for loadItemDetails; the result goes to an
        // ItemDetailsObserver built on this view.
        ArrayList<FeedItem> items = new ArrayList<FeedItem>();
        items.add(item);
        FlipboardManager.instance.loadItemDetails(items, new ItemDetailsObserver(this));
    }
}
