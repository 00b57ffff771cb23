/*
 * Shows a profile's magazines as a tile carousel stacked over a crossfading cover pager, or shows
 * an empty-state message when the profile is private or has no magazines. bind subscribes to the
 * section's sidebar groups and picks a group. It then either feeds at most five magazines to both
 * the carousel and the cover pager, or reveals the text view. onMeasure and onLayout handle only
 * the views that match the empty-state text's visibility. The carousel calls back into getViewType
 * and createView, which use itemCount and the strings loaded in onFinishInflate.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.CarouselView;
import flipboard.gui.CrossfadePageTransformer;
import flipboard.gui.FLViewGroup;
import flipboard.gui.SimpleFLMediaViewAdapter;
import flipboard.gui.SyncedViewPager;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.util.ActivityUtil;

import java.util.List;

import rx.functions.Action1;

public class ProfileMagazineCarousel extends FLViewGroup implements SectionViewHolder, CarouselView.ViewAdapter<FeedItem> {

    /**
     * View type ids returned by getViewType: CAROUSEL for a magazine tile and END_CARD for the
     * remaining-count card.
     */
    static final int CAROUSEL = 0;
    static final int END_CARD = 1;

    public TextView emptyStateTextView;
    public View backgroundContainer;
    public SyncedViewPager magazineCoverPager;
    public CarouselView magazineCarouselView;
    public Section section;
    public FeedItem item;
    /**
     * Size of the chosen group before it is cut to five; createView subtracts 4 from it to get the
     * count shown on the end card.
     */
    public int itemCount;

    /**
     * Both format strings are loaded once in onFinishInflate; moreMagazinesText takes the
     * remaining count as its argument.
     */
    public String moreMagazinesText;
    public String oneMoreMagazineText;

    public ProfileMagazineCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(final Section section, final FeedItem item) {
        // A null section leaves the fields and the views exactly as they were.
        if (section == null) {
            return;
        }

        this.section = section;
        this.item = item;

        // The views change inside this callback, that is, whenever the sidebar groups are emitted,
        // and not necessarily before bind returns.
        section.getSidebarGroups().subscribe(new Action1<List<SidebarGroup>>() {
            @Override
            public void call(List<SidebarGroup> sidebarGroups) {
                SidebarGroup magazinesGroup = null;
                // The first sidebar group takes priority, and the item's own groups are used only
                // when the sidebar list is empty.
                if (!sidebarGroups.isEmpty()) {
                    magazinesGroup = sidebarGroups.get(0);
                } else if (item != null && item.groups != null && !item.groups.isEmpty()) {
                    magazinesGroup = item.groups.get(0);
                }

                // A private profile forces the empty state even when magazines are present.
                boolean privateProfile = section.hasNoContentDisplayStyle("privateProfile");

                if (privateProfile || magazinesGroup == null || magazinesGroup.items == null || magazinesGroup.items.isEmpty()) {
                    backgroundContainer.setVisibility(View.GONE);
                    magazineCarouselView.setVisibility(View.GONE);
                    emptyStateTextView.setVisibility(View.VISIBLE);

                    // The profile title, or "User" when it is missing or blank, is used only in
                    // the no-magazines message.
                    FeedSectionLink sectionLink = section.getMeta().profileSectionLink;
                    String sectionTitle;
                    if (sectionLink != null && !JavaUtil.isBlank(sectionLink.title)) {
                        sectionTitle = sectionLink.title;
                    } else {
                        sectionTitle = "User";
                    }

                    if (privateProfile) {
                        emptyStateTextView.setText(getResources().getString(R.string.profile_view_user_has_private_profile));
                    } else {
                        emptyStateTextView.setText(Format.format(getResources().getString(R.string.profile_view_user_has_no_magazines_message_format), sectionTitle));
                    }
                } else {
                    backgroundContainer.setVisibility(View.VISIBLE);
                    magazineCarouselView.setVisibility(View.VISIBLE);
                    emptyStateTextView.setVisibility(View.GONE);

                    // For example, with 7 magazines itemCount is 7 and the sublist holds indices 0
                    // to 4: tiles at 0 to 3, and an end card at 4 reading 3 more. With 3 magazines
                    // there is no position 4, so no end card is shown.
                    itemCount = magazinesGroup.items.size();
                    List<FeedItem> magazines = magazinesGroup.items.subList(0, Math.min(5, itemCount));

                    magazineCarouselView.setItems(magazines);
                    // The carousel and the cover pager receive the same magazines list, so their
                    // positions refer to the same magazine.
                    magazineCarouselView.syncWith(magazineCoverPager);

                    magazineCoverPager.setPageTransformer(false, new CrossfadePageTransformer());

                    // Each cover page shows the image of the magazine at the same position.
                    magazineCoverPager.setAdapter(new SimpleFLMediaViewAdapter<FeedItem>(magazines) {
                        @Override
                        public Image getImage(FeedItem item) {
                            return item.getImage();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Fills the four view fields, which must be set before setViewAdapter and before bind's
        // callback touches them.
        ButterKnife.bind(this);

        magazineCarouselView.setViewAdapter(this);

        Resources res = getResources();
        moreMagazinesText = res.getString(R.string.n_more_magazines);
        oneMoreMagazineText = res.getString(R.string.one_more_magazine);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentLeft = getPaddingLeft();
        // r - l is this view's width, so contentRight is measured in this view's own coordinates.
        int contentRight = r - l - getPaddingRight();

        int contentTop = getPaddingTop();

        // The background and the carousel are stacked on top of each other
        if (emptyStateTextView.getVisibility() == GONE) {
            // The background and the carousel get the same top and horizontal bounds, which places
            // the carousel on top of the background.
            layoutTopAligned(backgroundContainer, contentTop, contentLeft, contentRight, 1);
            layoutTopAligned(magazineCarouselView, contentTop, contentLeft, contentRight, 1);
        } else {
            // In the empty state only the message is placed; the hidden views keep their old
            // positions.
            layoutTopAligned(emptyStateTextView, contentTop, contentLeft, contentRight, 1);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Children get the padded content size, measured EXACTLY; for example, 1080 wide with 24
        // of padding on each side gives 1032.
        int maxWidth = originalWidth - getPaddingLeft() - getPaddingRight();
        int maxHeight = originalHeight - getPaddingTop() - getPaddingBottom();

        int contentWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        int contentHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

        if (emptyStateTextView.getVisibility() == GONE) {
            backgroundContainer.measure(contentWidthSpec, contentHeightSpec);
            magazineCarouselView.measure(contentWidthSpec, contentHeightSpec);
        } else {
            emptyStateTextView.measure(contentWidthSpec, contentHeightSpec);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean setTopPadding(int topPadding) {
        // Ignores the requested top padding and reports false.
        return false;
    }

    @Override
    public void setActionClickListener(int actionId, OnClickListener clickListener) {
    }

    // The first four tiles show magazines, the fifth is the "more" card
    @Override
    public int getViewType(FeedItem item, int position) {
        // Position 4 is the fifth slot, and because bind passes at most five items, there is at
        // most one end card.
        if (position < 4) {
            return CAROUSEL;
        }
        return END_CARD;
    }

    @Override
    public View createView(FeedItem item, int position, View recycledView, ViewGroup parent) {
        // Reuse casts the recycled view's tag, so this relies on recycledView having been created
        // earlier for the same view type.
        if (getViewType(item, position) != END_CARD) {
            MagazineCarouselTileHolder holder;
            if (recycledView != null) {
                holder = (MagazineCarouselTileHolder) recycledView.getTag();
            } else {
                recycledView = View.inflate(parent.getContext(), R.layout.magazine_carousel_tile, null);
                holder = new MagazineCarouselTileHolder(recycledView);
                recycledView.setTag(holder);
            }
            // The holder's item is replaced on every reuse, so a click opens the magazine shown
            // now and not one shown earlier in this view.
            holder.item = item;
            holder.titleTextView.setText(item.getTitle());
            holder.descriptionTextView.setText(item.getDescription());
        } else {
            MagazineCarouselTileEndCardHolder holder;
            if (recycledView != null) {
                holder = (MagazineCarouselTileEndCardHolder) recycledView.getTag();
            } else {
                recycledView = View.inflate(parent.getContext(), R.layout.magazine_carousel_tile_end_card, null);
                holder = new MagazineCarouselTileEndCardHolder(recycledView);
                recycledView.setTag(holder);
            }
            // For example, itemCount 9 gives 5, which is formatted into moreMagazinesText;
            // itemCount 5 gives 1, which uses the singular string instead.
            int count = itemCount - 4;
            String moreText;
            if (count == 1) {
                moreText = oneMoreMagazineText;
            } else {
                moreText = Format.format(moreMagazinesText, count);
            }
            holder.moreTextView.setText(moreText);
        }

        return recycledView;
    }

    public class MagazineCarouselTileEndCardHolder {
        public TextView moreTextView;

        public MagazineCarouselTileEndCardHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void onClickViewAll() {
            // Opens the details of the bound profile section, using the same "personal_center"
            // label that the tiles pass.
            ActivityUtil.INSTANCE.openSectionDetails(getContext(), section, "personal_center");
        }
    }

    public class MagazineCarouselTileHolder implements OnClickListener {
        public FeedItem item;
        public TextView titleTextView;
        public TextView descriptionTextView;

        public MagazineCarouselTileHolder(View view) {
            ButterKnife.bind(this, view);

            view.setOnClickListener(this);

            // On screens 560dp tall or less, the description is limited to three lines.
            if (AndroidUtil.getScreenHeightDp() <= 560) {
                descriptionTextView.setMaxLines(3);
            }
        }

        @Override
        public void onClick(@NonNull View v) {
            // Records the click with Tracker before navigating.
            Tracker.onClick(v);

            // Opens the magazine of the tile that was tapped, using its id, title, service and
            // image URL.
            ActivityUtil.INSTANCE.openOrCreateSection(getContext(), item.remoteid, item.title, item.service, item.imageURL, "personal_center");
        }
    }

    @NonNull
    @Override
    public View getView() {
        // This view is itself the holder's view.
        return this;
    }

    @Override
    public FeedItem getItem() {
        // Returns the item from the last bind that had a non-null section, or null before any such
        // bind.
        return item;
    }
}
