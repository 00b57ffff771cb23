/*
 * A FrameLayout card for a linked section that shows a cover image, a title, an optional byline
 * and description, a follow button and an action bar. Its view fields are filled by
 * ButterKnife.bind in onFinishInflate, so bind can only run after inflation. bind keeps the item
 * for getItem and copies its data into each child, hiding a text view with GONE when its value is
 * null. setTopPadding and setIsFullBleed both replace all four paddings of the content container,
 * so whichever runs last decides the top offset.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import flipboard.app.FeatureToggle;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.Load;

public class SectionLinkItemView extends FrameLayout implements SectionViewHolder {
    public FLMediaView image;
    public FLTextView name;
    public FLTextView author;
    public FLTextView description;
    public FollowButton followButton;
    public ItemActionBar itemActionBar;
    public AttributionServiceInfo attributionService;
    public ViewGroup contentContainer;

    public FeedItem item;

    public SectionLinkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(Section section, FeedItem item) {
        this.item = item;

        Load.with(getContext())
                .load(item.getCoverImage())
                .into(image);

        attributionService.bind(section, item);
        attributionService.setInverted(true);
        // The caret follows the item's hideCaretIcon flag on every bind, so a recycled view does
        // not keep it from an earlier item.
        if (FeatureToggle.isInternationalEdition()) {
            attributionService.setCaretEnabled(!item.hideCaretIcon);
        }

        name.setText(item.title);
        if (item.authorDisplayName != null) {
            String authorName = item.authorDisplayName;
            // The author name is passed as the argument of the byline format string from
            // resources.
            String text = Format.format(getResources().getString(R.string.toc_magazine_byline), authorName);
            author.setText(text);
            author.setVisibility(VISIBLE);
        } else {
            author.setVisibility(GONE);
        }
        FeedSectionLink sectionLink = item.getDetailSectionLink();

        // The description comes from the item's section, so a null section hides it just as a null
        // description does.
        String sectionDescription = item.section == null ? null : item.section.description;

        if (sectionDescription != null) {
            description.setText(sectionDescription);
            description.setVisibility(VISIBLE);
        } else {
            description.setVisibility(GONE);
        }

        followButton.setFollowGravity(true);
        followButton.setInverted(true);
        followButton.setSectionLink(sectionLink);

        itemActionBar.setInverted(true);
        itemActionBar.bind(section, item);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setActionClickListener(int index, OnClickListener listener) {
        View view = getActionBarView(index);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    @Nullable
    public View getActionBarView(int index) {
        // Only index 0 yields a view, taken from the action bar; any other index gives null, and
        // setActionClickListener then sets no listener.
        switch (index) {
            case 0: return itemActionBar.getViewAt(index);
            default: return null;
        }
    }

    @Override
    public boolean setTopPadding(int padding) {
        contentContainer.setPadding(0, padding, 0, 0);
        return true;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The view fields stay null until this runs, so bind must not be called earlier.
        ButterKnife.bind(this);
    }

    public void setIsFullBleed(boolean isFullBleed) {
        // With full bleed on and orientation unlocked, the top padding is the action bar height in
        // pixels; otherwise it is 0, which also clears any padding set by setTopPadding.
        int extraTopNeededForFullBleed = isFullBleed && FlipboardApplication.instance.isOrientationUnlocked() ?
                getResources().getDimensionPixelSize(R.dimen.action_bar_height) : 0;
        contentContainer.setPadding(0, extraTopNeededForFullBleed, 0, 0);
    }
}
