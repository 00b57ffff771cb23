/*
 * Shows one album feed item as a card with a title, photos arranged by a page template, and one of
 * two control sets chosen by whether the app's orientation is locked. Locked mode shows a host
 * label and share, flip and count buttons; unlocked mode shows an action bar and a topic tag.
 * onFinishInflate wires the child views and hides the set not used in the current mode, and bind()
 * fills text and tags from a Section and FeedItem. onMeasure reads feedItem and section, so bind()
 * must come first. On its first pass it picks the best-scoring template Group and inflates one
 * media view per grouped item, and onLayout then places everything using the measured sizes.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.TopicTagView;
import flipboard.gui.section.Group;
import flipboard.gui.section.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.SectionPageTemplate;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.util.Load;

import java.util.ArrayList;

public class AlbumItemView extends ViewGroup implements SectionViewHolder {
    public Section section;
    public FeedItem feedItem;
    public Group group;
    /**
     * Kept so the photo views inflated later in onMeasure get the same click handler as the card.
     */
    public View.OnClickListener clickListener;
    public final int itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
    /**
     * Added to the position and taken from the size of any photo not at the album's left or top
     * edge, which leaves gutters between photos.
     */
    public final int albumPhotoMargin = getResources().getDimensionPixelSize(R.dimen.section_item_album_photo_margin);

    public FLStaticTextView hostMention;

    public FLButton imageCount;

    public View share;

    public View flipIt;

    public FLStaticTextView title;

    public ItemActionBar itemActionBar;

    public TopicTagView topicTagView;

    /**
     * Stays null until the first measure pass builds it, so layoutAlbumImages depends on measure
     * having run.
     */
    public ArrayList<FLMediaView> mediaViews;

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(Section section, FeedItem item) {
        this.section = section;
        this.feedItem = item;

        // The tags carry the item so that a click handler on these buttons can recover which item
        // was acted on.
        share.setTag(item);
        flipIt.setTag(item);

        title.setText(item.getTitle());
        setTag(item);

        item.getPrimaryItem().getDetailSectionLink();

        // Uses the larger of the reported total and the loaded sub-items; for example, totalCount
        // 12 with 4 loaded items shows 12.
        int imagesCount = Math.max(item.totalCount, item.items.size());
        if (imagesCount > 0) {
            imageCount.setText(Format.format(getContext().getString(R.string.n_pictures_format), imagesCount));
            imageCount.setTag(item);
        } else {
            imageCount.setVisibility(GONE);
        }

        if (FlipboardApplication.instance.isOrientationLocked()) {
            FeedItem originalItem = item.getPrimaryItem().getOriginal();
            String host = null;
            // The first non-null source wins: the display name, then the host of the author URL,
            // then the host of the source URL.
            if (originalItem.hostDisplayName != null) {
                host = originalItem.hostDisplayName;
            } else if (originalItem.authorURL != null) {
                host = HttpUtil.getHost(originalItem.authorURL);
            } else if (originalItem.sourceURL != null) {
                host = HttpUtil.getHost(originalItem.sourceURL);
            }
            if (host != null) {
                hostMention.setVisibility(VISIBLE);
                hostMention.setText(host);
            }
        } else {
            itemActionBar.bind(section,item);
        }
        // topic
        FeedSectionLink topicLink = feedItem.getTopicSectionLink();
        // The tag is shown only when the topic link exists and has a non-empty title.
        if (topicLink != null && !TextUtils.isEmpty(topicLink.title)) {
            topicTagView.bind(section, feedItem, topicLink);
            topicTagView.setVisibility(VISIBLE);
        } else {
            topicTagView.setVisibility(GONE);
        }
        topicTagView.setSelected(true);
    }

    @Override
    public void setActionClickListener(int actionIndex, OnClickListener clickListener) {
        // Only indexes that getActionView maps to a view get the listener; any other index is
        // ignored.
        View actionView = getActionView(actionIndex);
        if (actionView != null) {
            actionView.setOnClickListener(clickListener);
        }
    }

    @Nullable
    public View getActionView(int actionIndex) {
        // Index 0 is the flip button in locked mode, otherwise the action bar's view at index 0;
        // every other index gives null.
        switch (actionIndex) {
            case 0:
                if (FlipboardApplication.instance.isOrientationLocked()) {
                    return flipIt;
                } else {
                    return itemActionBar.getViewAt(actionIndex);
                }
            default:
                return null;
        }
    }

    /**
     * Places each already-measured photo at its area's fractional position, scaled by the given
     * width and height and shifted down by top. For example, area x 0.5 in width 600 gives x 300,
     * plus albumPhotoMargin because it is not at the left edge.
     */
    public void layoutAlbumImages(int top , int width,int height){
        boolean isNarrow = width < height;
        int count = mediaViews.size();

        for (int i = 0; i < count; i++) {
            View image = mediaViews.get(i);
            // Areas are indexed in step with mediaViews, so the template needs at least as many
            // areas as there are photos.
            SectionPageTemplate.Area area = group.template.getAreas(isNarrow).get(i);
            int x = (int) (area.getX(isNarrow) * width);
            if (area.getX(isNarrow) > 0) {
                x += albumPhotoMargin;
            }
            int y = (int) (area.getY(isNarrow) * height);
            if (area.getY(isNarrow) > 0) {
                y += albumPhotoMargin;
            }
            y += top;
            image.layout(x, y, x + image.getMeasuredWidth(), y + image.getMeasuredHeight());
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        setPadding(0, 0, 0, 0);
        // Views must be bound before the visibility changes below can reach them.
        ButterKnife.bind(this);
        if (!FlipboardApplication.instance.isOrientationLocked()) {
            share.setVisibility(GONE);
            flipIt.setVisibility(GONE);
            imageCount.setVisibility(GONE);
            hostMention.setVisibility(GONE);
        }else{
            itemActionBar.setVisibility(GONE);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int x = itemSpace;
        int y = itemSpace;
        if (FlipboardApplication.instance.isOrientationLocked()) {
            // Title and then host stack down the left from itemSpace, while the buttons fill a row
            // from the right edge leftwards in the order share, flipIt, imageCount.
            int maxTextHeight = 0;
            title.layout(x, y, x + title.getMeasuredWidth(), y + title.getMeasuredHeight());
            maxTextHeight = y + title.getMeasuredHeight();
            y = maxTextHeight;

            if (hostMention.getVisibility() != GONE) {
                hostMention.layout(x, y, x + hostMention.getMeasuredWidth(), y + hostMention.getMeasuredHeight());
            }
            maxTextHeight = y + hostMention.getMeasuredHeight();
            x = width - itemSpace;
            y = itemSpace + JavaUtil.maxOf(share.getMeasuredHeight(), flipIt.getMeasuredHeight(), imageCount.getMeasuredHeight());
            View[] buttons = new View[]{share, flipIt, imageCount};
            for (View btn : buttons) {
                // Each button is centred on y/2 + itemSpace; for example, itemSpace 10 and a
                // tallest button of 40 give y 50 and a centre at 35.
                btn.layout(x - btn.getMeasuredWidth(), y / 2 + itemSpace - btn.getMeasuredHeight() / 2,
                        x, y / 2 + itemSpace + btn.getMeasuredHeight() / 2);
                x -= itemSpace + btn.getMeasuredWidth();
            }
            // Photos start below the taller of the button row and the text stack, plus one gap.
            y = Math.max(y, maxTextHeight) + itemSpace;
            layoutAlbumImages(y, width, height - y);
        } else {
            // Built bottom-up: the action bar sits flush at the bottom, the title sits directly
            // above it, photos fill from the top to itemSpace above the title, and the topic tag
            // overlays the photos with its bottom 2*itemSpace above the title.
            x = itemSpace;
            y = height - itemActionBar.getMeasuredHeight();
            itemActionBar.layout(0, y, itemActionBar.getMeasuredWidth(), y + itemActionBar.getMeasuredHeight());

            y = y - title.getMeasuredHeight() ;
            title.layout(x, y, x + title.getMeasuredWidth(), y + title.getMeasuredHeight());
            layoutAlbumImages(0, width, y - itemSpace);
            topicTagView.layout(itemSpace, y - itemSpace * 2 - topicTagView.getMeasuredHeight(), itemSpace + topicTagView.getMeasuredWidth(), y - itemSpace * 2);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The card simply takes whatever size the parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        if (FlipboardApplication.instance.isOrientationLocked()) {
            share.measure(widthSpec, heightSpec);
            flipIt.measure(widthSpec, heightSpec);
            imageCount.measure(widthSpec, widthSpec);
        }
        // The topic tag may be as tall as it needs, because its height is measured unconstrained.
        topicTagView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));

        // Title width leaves room for the three buttons and four insets.
        int textWidth = width - itemSpace - share.getMeasuredWidth() - itemSpace - flipIt.getMeasuredWidth() - itemSpace - imageCount.getMeasuredWidth() - itemSpace;
        int titleLength = feedItem.title != null ? feedItem.title.length() : 0;
        // Unlocked mode uses the small title size for titles of 80 or more characters and the
        // normal size otherwise; measuring after this makes the new size count.
        if(!FlipboardApplication.instance.isOrientationLocked()) {
            if (titleLength >= 80) {
                title.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.section_post_title_small));
            } else {
                title.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.section_post_title_normal));
            }
        }
        title.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), heightSpec);

        if (FlipboardApplication.instance.isOrientationLocked()) {
            hostMention.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), heightSpec);
        }

        if(!FlipboardApplication.instance.isOrientationLocked()) {
            itemActionBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        // The space reserved above the photos is the text stack or the tallest button, whichever
        // is larger.
        int buttonHeight = title.getMeasuredHeight() + hostMention.getMeasuredHeight();
        buttonHeight = Math.max(buttonHeight, JavaUtil.maxOf(share.getMeasuredHeight(), flipIt.getMeasuredHeight(), imageCount.getMeasuredHeight()));
        // For example, height 800, buttonHeight 100, itemSpace 10 and an action bar of 60 leave
        // 630 in unlocked mode, and locked mode takes one more gap.
        int albumAvailableHeight = height - buttonHeight - itemSpace - itemActionBar.getMeasuredHeight();
        if(FlipboardApplication.instance.isOrientationLocked()){
            albumAvailableHeight -= itemSpace;
        }
        // A narrow album (width below album height) selects the narrow set of template areas in
        // both measure and layout.
        final boolean isNarrow = width < albumAvailableHeight;

        // Template choice runs only once, and later passes reuse the same group and media views
        // even when the size changes.
        if (group == null) {
            // pick the usable template whose group scores highest
            int maxScore = Integer.MIN_VALUE;
            for (SectionPageTemplate template : FlipboardApplication.instance.sectionLayouts) {
                // Skips templates flagged dontUseNormally, and skips single-area templates when
                // the album holds more than one item.
                if (template.areas.size() <= 1 && feedItem.items.size() > 1 || template.dontUseNormally) {
                    continue;
                }
                Group preGroup = new Group(section, template, feedItem.items, null,
                        isNarrow,width, albumAvailableHeight, false);
                // The comparison is strict, so on a tie the earlier template in sectionLayouts is
                // kept.
                if (preGroup.getScore() > maxScore) {
                    group = preGroup;
                    maxScore = group.getScore();
                }
            }
            mediaViews = new ArrayList<>(group.items.size());
            for (int i = 0, l = group.items.size(); i < l; i++) {
                // One media view is made per grouped item; it loads that sub-item's image and is
                // tagged with it so that clicks can identify it.
                FLMediaView photoTabletItem = (FLMediaView) ViewGroup.inflate(getContext(), R.layout.item_album_image_tablet, null);

                mediaViews.add(photoTabletItem);
                if (clickListener != null) {
                    photoTabletItem.setOnClickListener(clickListener);
                }
                FeedItem imgItem = group.items.get(i);
                Load.with(getContext()).load(imgItem.getImage()).into(photoTabletItem);
                photoTabletItem.setTag(imgItem);
                addView(photoTabletItem);
            }
            // The photos were added after the tag, so the tag is brought to the front to keep it
            // drawn above them.
            bringChildToFront(topicTagView);
        }

        // Each photo's size is its area's fraction of the width and album height, clipped to the
        // right and bottom edges and reduced by the margin off the left or top edge. For example,
        // width 600 with area x 0.5 and width 0.5 gives wid min(300, 300) = 300, minus the margin.
        for (int i = 0, l = mediaViews.size(); i < l; i++) {
            View image = mediaViews.get(i);
            SectionPageTemplate.Area area = group.template.getAreas(isNarrow).get(i);
            float areaWidth = area.getWidth(isNarrow);
            float areaHeight = area.getHeight(isNarrow);
            float areaX = area.getX(isNarrow);
            float areaY = area.getY(isNarrow);
            int x = (int) (areaX * width);
            int y = (int) (areaY * albumAvailableHeight);
            int wid = Math.min(width - x, (int) (areaWidth * width));
            int ht = Math.min(albumAvailableHeight - y, (int) (areaHeight * albumAvailableHeight));
            if (area.getX(isNarrow) > 0) {
                wid -= albumPhotoMargin;
            }
            if (area.getY(isNarrow) > 0) {
                ht -= albumPhotoMargin;
            }
            image.measure(MeasureSpec.makeMeasureSpec(wid, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ht, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        super.setOnClickListener(clickListener);
        // Stored so that photo views inflated afterwards in onMeasure receive the same listener.
        this.clickListener = clickListener;
    }

    @Override
    public boolean setTopPadding(int inset) {
        // Always reports that no top inset was applied.
        return false;
    }

    public SectionPageTemplate getAlbumTemplate() {
        // Returns null until the first measure pass has chosen a group.
        return group != null ? group.template : null;
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
