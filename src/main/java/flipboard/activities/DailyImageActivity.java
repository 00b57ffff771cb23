/*
 * Shows the daily banner images in a full-screen pager and keeps their likes. start puts the
 * title, image count and cover image into the intent. onCreate requests the images and overlays
 * the likes stored on the device. It then hands the list to the pager on the UI thread, or closes
 * the screen if the request fails. The pager calls back into updateLikeViews, saveLike, postLike
 * and exitFromPosition. A like is stored locally by item id and also sent to the like service,
 * whose reply is ignored.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import flipboard.cn.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.column.DailyViewPager;
import flipboard.model.DailyImage;
import flipboard.model.Image;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;

/**
 * The daily images of the home banner, paged full screen by a {@link DailyViewPager}. Likes are
 * kept on the device (the image list does not know the user) and sent to the like service.
 */
public class DailyImageActivity extends FlipboardActivity {

    /**
     * Preferences file holding one boolean per item id.
     */
    private static final String LIKES_PREFS = "daily_image_likes";

    public DailyViewPager viewPager;

    public static void start(Context context, String feedTitle, Image image, int imageCount) {
        Intent intent = new Intent(context, DailyImageActivity.class);
        intent.putExtra("feedTitle", feedTitle);
        intent.putExtra("imageCount", imageCount);
        // The cover is sent as its string form, and only when an image is given.
        if (image != null) {
            intent.putExtra("coverImage", image.toString());
        }
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "daily_image";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager is built in code and used as the whole content view.
        viewPager = new DailyViewPager(this, null);
        setContentView(viewPager);
        FlipboardManager.instance.getFlap().requestDailyImage(new Flap.TypedResultObserver<DailyImage>() {
            @Override
            public void notifySuccess(final DailyImage results) {
                // A null result or item list leaves the empty pager on screen.
                if (results == null || results.items == null) {
                    return;
                }
                SharedPreferences likes = getSharedPreferences(LIKES_PREFS, MODE_PRIVATE);
                for (DailyImage.Item item : results.items) {
                    // A stored like overrides the server's flag, which is used only when the item
                    // has no key. For example, server false with stored true gives liked true.
                    item.liked = likes.getBoolean(item.id, item.liked);
                }
                // The reply may come off the UI thread, and the pager is a view, so the items are
                // set on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setImages(results.items, DailyImageActivity.this);
                    }
                });
            }

            @Override
            public void notifyFailure(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    /** A tap on an image leaves the gallery. */
    public void exitFromPosition(int position, boolean animate) {
        finish();
        // Called after finish, overridePendingTransition(0, 0) drops the exit animation when
        // animate is false.
        if (!animate) {
            overridePendingTransition(0, 0);
        }
    }

    /** Shows the like count (with its divider only when there are likes) and the like button's state. */
    public void updateLikeViews(View imageItemView, int likeCount, boolean liked) {
        FLTextView likes = (FLTextView) imageItemView.findViewById(R.id.daily_image_likes);
        View divider = imageItemView.findViewById(R.id.daily_item_divider);
        FLChameleonImageView likeButton = (FLChameleonImageView) imageItemView.findViewById(R.id.daily_image_like_button);
        likes.setText(String.valueOf(likeCount));
        // A count of 0 hides both the number and its divider, while 3 shows "3" with the divider.
        likes.setVisibility(likeCount > 0 ? View.VISIBLE : View.GONE);
        divider.setVisibility(likeCount > 0 ? View.VISIBLE : View.GONE);
        FlipboardUtil.setLikedState(likeButton, false, liked);
    }

    public void saveLike(String itemId, boolean liked) {
        // The write is applied asynchronously, and the last value saved for an id wins.
        getSharedPreferences(LIKES_PREFS, MODE_PRIVATE).edit().putBoolean(itemId, liked).apply();
    }

    public void postLike(String itemId, boolean liked) {
        // Both outcomes are ignored, so the local like stays even if the service call fails.
        FlipboardManager.instance.getFlap().toggleDailyItemLiked(FlipboardManager.instance.getUser(), new Flap.TypedResultObserver<DailyImage.ToggleItemLikedResponse>() {
            @Override
            public void notifySuccess(DailyImage.ToggleItemLikedResponse results) {
            }

            @Override
            public void notifyFailure(String message) {
            }
        }, "dailyImage", itemId, liked);
    }
}
