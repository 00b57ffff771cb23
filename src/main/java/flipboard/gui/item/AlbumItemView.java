/*
 * Binds an album feed item into up to four preview images, a photo-count label and a title row,
 * and opens the album as a section when tapped. bindItem fills the first four album entries into
 * the image views, then passes the full album size and those entries to the images container,
 * which sizes its grid from them; the title container only has its child views looked up. onClick
 * builds a Section from the album and the item it came from, adds it to the user and launches it.
 */
package flipboard.gui.item;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import flipboard.app.DrawableIds;
import flipboard.app.LayoutIds;
import flipboard.app.StringIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SectionLauncher;
import flipboard.util.StringFormat;

import java.util.Collections;
import java.util.List;

public final class AlbumItemView extends ItemView {

    public AlbumItemView(Context context, FeedItem item) {
        super(context, item);
    }

    @Override
    protected final int getLayoutId(int style) {
        return LayoutIds.albumItem;
    }

    @Override
    public final void bindItem(int position, int numPerRow) {
        super.bindItem(position, numPerRow);

        FLImageView image1 = (FLImageView) findViewById(ViewIds.albumImage1);
        FLImageView image2 = (FLImageView) findViewById(ViewIds.albumImage2);
        FLImageView image3 = (FLImageView) findViewById(ViewIds.albumImage3);
        FLImageView image4 = (FLImageView) findViewById(ViewIds.albumImage4);

        image1.setForeground(getResources().getDrawable(DrawableIds.albumImageForeground));
        image2.setForeground(getResources().getDrawable(DrawableIds.albumImageForeground));
        image3.setForeground(getResources().getDrawable(DrawableIds.albumImageForeground));
        image4.setForeground(getResources().getDrawable(DrawableIds.albumImageForeground));

        FLTextView album_description = (FLTextView) findViewById(ViewIds.albumPhotoCount);
        // The label uses photoCount rather than the album list size; zero or a negative count
        // hides it.
        if (item.photoCount > 0) {
            album_description.setText(StringFormat.format(
                    this.getContext().getString(StringIds.albumPhotoCountFormat),
                    item.photoCount));
        } else {
            album_description.setVisibility(GONE);
        }

        FeedItem item1 = null, item2 = null, item3 = null, item4 = null;
        int count = 0;

        // With no album list the count stays 0 and no image is bound. Image views past the album
        // size are not touched here, so they keep whatever visibility they already had.
        if (item.albumItems != null) {
            List<FeedItem> album = item.albumItems;
            // The full size is kept even above four, so the container picks its 2x2 grid while
            // only four entries are bound.
            count = album.size();
            if (count > 0) {
                item1 = album.get(0);
                image1.setItem(item1);
                image1.setVisibility(VISIBLE);
            }
            if (count > 1) {
                item2 = album.get(1);
                image2.setItem(item2);
                image2.setVisibility(VISIBLE);
            }
            if (count > 2) {
                item3 = album.get(2);
                image3.setItem(item3);
                image3.setVisibility(VISIBLE);
            }
            if (count > 3) {
                item4 = album.get(3);
                image4.setItem(item4);
                image4.setVisibility(VISIBLE);
            }
        }
        AlbumItemView$ImagesContainer imagesContainer = (AlbumItemView$ImagesContainer) findViewById(ViewIds.albumImagesContainer);
        if (imagesContainer != null) {
            imagesContainer.bindItems(count, item1, item2, item3, item4);
        }
        AlbumItemView$TitleContainer titleContainer = (AlbumItemView$TitleContainer) findViewById(ViewIds.albumTitleContainer);
        if (titleContainer != null) {
            titleContainer.bindViews();
        }
    }

    @Override
    public final void onClick(View view) {
        boolean handled = false;
        // While the manager reports busy the click is dropped, without reaching super.onClick.
        if (!FlipboardManager.instance.isBusy()) {
            // Only a tap on the content view of an item without a link opens the album; any other
            // tap falls through to super.onClick.
            if (view == getContentView() && sourceItem.getLink() == null) {
                if (sourceItem.type.equals("status") && item.albumItems != null) {
                    for (FeedItem child : item.albumItems) {
                        // Album entries from a status item that have no parents get an immutable
                        // one-element list holding that status item; existing parents are kept.
                        if (child.parents == null) {
                            child.parents = Collections.singletonList(sourceItem);
                        }
                    }
                }
                Section section = new Section(item, sourceItem);
                FlipboardManager.instance.getUser().addSection(section);
                Bundle args = new Bundle();
                args.putString("source", "item-album");
                args.putString("originSectionIdentifier", parentSection.getIdentifier());
                SectionLauncher.open(section, getContext(), args);

                handled = true;
            }
            if (!handled) {
                super.onClick(view);
            }
        }
    }

    @Override
    public final boolean isAlbum() {
        return true;
    }

}
