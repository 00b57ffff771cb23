package flipboard.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.FeedItem;
import flipboard.model.FlipboardAd;
import flipboard.service.StoryboardItem;
import flipboard.util.Load;

/**
 * Pages of an ad storyboard: each storyboard item shows its item's image (a gallery shows its
 * first image). The current position is the page in view; a negative one means the storyboard is
 * paused (in the background or off screen).
 */
public class StoryboardPagerAdapter extends PagerAdapter {
    private final List<StoryboardItem> items = new ArrayList<>();
    private FlipboardAd ad;
    private int currentPosition;

    public void setItems(List<StoryboardItem> storyboardItems) {
        items.clear();
        items.addAll(storyboardItems);
        notifyDataSetChanged();
    }

    public void setAd(FlipboardAd ad) {
        this.ad = ad;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Drops the pages' items when the storyboard leaves the screen for good. */
    public void release() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        StoryboardItem storyboardItem = items.get(position);
        FeedItem item = storyboardItem.isGallery() && storyboardItem.galleryItems != null && !storyboardItem.galleryItems.isEmpty()
                ? storyboardItem.galleryItems.get(0) : storyboardItem.feedItem;
        if (item != null && item.getImage() != null) {
            Load.with(container.getContext()).load(item.getImage()).into(imageView);
        }
        imageView.setTag(item);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
