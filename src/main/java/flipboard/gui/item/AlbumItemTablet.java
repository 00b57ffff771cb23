/*
 * Album card that fills its header, title, subtitle and count button from a feed item and passes
 * the item on to the embedded AlbumItemTablet$AlbumView. bind tags the card and its action and
 * menu views with the item. onRefresh posts a re-apply of the stored section and item through
 * FlipboardManager, and detaching from the window removes this card as a listener of the item's
 * section.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.app.StringIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLButton;
import flipboard.gui.FLTextView;
import flipboard.model.AlbumLayout;
import flipboard.model.Bindable;
import flipboard.model.FeedItem;
import flipboard.model.ItemEvent;
import flipboard.model.ItemLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.StringFormat;
import flipboard.util.StringUtil;

public class AlbumItemTablet extends LinearLayout implements Bindable, FeedItemHost {
	AlbumItemTablet$AlbumView albumView;
	FeedItem item;
	Section section;
	View header;

	public AlbumItemTablet(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setClipToPadding(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		((Activity) this.getContext()).registerForContextMenu(this);
		// Clears any padding the layout file set.
		setPadding(0, 0, 0, 0);

		this.albumView = (AlbumItemTablet$AlbumView) findViewById(ViewIds.album_view);
		this.header = findViewById(ViewIds.album_header);
	}


	@Override
	public final void bind(final Section section, final FeedItem feedItem) {
		this.section = section;
		this.item = feedItem;
		setTag(feedItem);

		ItemDisplayUtil.setupItem(this, feedItem, this, false, section);

		FLButton countButton = (FLButton) findViewById(ViewIds.album_count_button);
		final ItemLink link = feedItem.getSection().getLink();

		// Uses whichever is larger, the reported album count or the links present. For example, a
		// count of 0 with 5 links shows 5.
		int count = Math.max(feedItem.albumCount, feedItem.albumLinks.size());
		// With no count or no link, the button is hidden and keeps no tag.
		if (count > 0 && link != null) {
			countButton.setText(StringFormat.format(getContext().getString(StringIds.album_count_format), count));
			countButton.setTag(link);
		} else {
			countButton.setVisibility(GONE);
		}

		this.albumView.setItem(section, feedItem);

		View actionView = findViewById(ViewIds.album_item_action);
		actionView.setTag(feedItem);
		View menuView = findViewById(ViewIds.album_item_menu);
		menuView.setTag(feedItem);
		FLTextView textView = (FLTextView) findViewById(ViewIds.album_title);
		textView.setText(feedItem.getTitle());
		FLTextView subtitle = (FLTextView) findViewById(ViewIds.album_subtitle);
		if (subtitle != null) {
			final FeedItem original = feedItem.getSection().getOriginalItem();
			String text = null;
			// The first of kicker, normalized description or normalized excerpt is used. With none
			// of them, the subtitle's visibility is left as it is.
			if (original.kicker != null) {
				text = original.kicker;
			} else if (original.description != null) {
				text = StringUtil.normalize(original.description);
			} else if (original.excerpt != null) {
				text = StringUtil.normalize(original.excerpt);
			}
			if (text != null) {
				subtitle.setVisibility(VISIBLE);
				subtitle.setText(text);
			}
		}
	}

	@Override
	public final FeedItem getItem() {
		return this.item;
	}

	@Override
	public final void recycle() {
	}

	@Override
	public final void onRefresh(final ItemEvent e) {
	FlipboardManager.instance.post(new Runnable() {
			@Override
			public void run() {
                // Skipped when no item has been bound yet.
                if (item != null) {
                    setItem(section, item);
                    requestLayout();
                    invalidate();
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (item != null) {
            item.getSection().removeListener(AlbumItemTablet.this);
        }
    }

    /**
     * Null until the album view has picked a layout.
     */
    public final AlbumLayout getCurrentAlbumLayout() {
		return this.albumView.layout;
	}
}
