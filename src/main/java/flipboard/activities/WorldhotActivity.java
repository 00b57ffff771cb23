/*
 * Shows a ranked list of Worldhot items over a blurred cover picture, with loading and failure
 * states, a share menu and usage reporting. onCreate binds the views, sets up the toolbar, shows
 * the loading state and calls loadWorldhot, which asks WorldHotViewModel for data. On success the
 * callback stores the Worldhot and resets the tracking lists and counter, then on the UI thread it
 * installs a WorldhotAdapter and starts loadBackgroundImage. The scroll listener and the item
 * click listeners fill exposedItemIds, clickedItemIds and tapCount. onResume and onPause bracket
 * each visit, so reportSectionViewed can send those totals with the time since resumeTime.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.applog.tracker.Tracker;

import flipboard.app.ActivityLifecycleMonitor;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.io.GlideApp;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.Worldhot;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.ColorFilterUtil;
import flipboard.util.Load;
import flipboard.util.share.SocialShareHelper;
import flipboard.viewmodel.WorldHotViewModel;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WorldhotActivity extends FlipboardActivity {
    /**
     * These are the status codes updateLoadState understands; any other value leaves the
     * indicators unchanged.
     */
    private static final int LOADING = 1;
    private static final int LOAD_FAIL = 2;
    private static final int LOAD_SUCCESS = 3;

    public FLToolbar toolbar;
    public RecyclerView worldhotList;
    public ProgressBar loadingCircle;
    public FLTextView loadingTextView;
    public FLTextView loadFailTextView;
    public ImageView bgImage;

    public WorldhotAdapter adapter;
    public Worldhot worldhot;
    /**
     * Holds the distinct ids of items scrolled near view, with clickedItemIds holding those of
     * items tapped. Both stay null until the first successful load creates them, which
     * reportSectionViewed allows for.
     */
    public List<String> exposedItemIds;
    public List<String> clickedItemIds;
    /**
     * Holds the elapsedRealtime taken at the last onResume; reportSectionViewed subtracts it to
     * get the time spent.
     */
    public long resumeTime;
    /**
     * Counts every tap on an item, repeats included, unlike clickedItemIds, which holds each id
     * once.
     */
    public int tapCount;

    /**
     * Registered in onCreate and removed in onDestroy. Returning true consumes the back press;
     * returning false leaves it unhandled by this listener.
     */
    public OnBackPressedListener backPressedListener = new OnBackPressedListener() {
        @Override
        public boolean onBackPressed() {
            // When this is the only activity left, back leads home instead of closing the app
            if (ActivityLifecycleMonitor.instance.getActivityCount() == 1) {
                goHome();
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Packs the screen's inputs as string extras. coverImage must be non-null because its toString
     * is stored. The share handler in onCreate parses that string back with
     * JsonSerializationWrapper when the loaded Worldhot has no image, and reportSectionEntered
     * reads navFrom back.
     */
    public static Intent newIntent(Context context,
                                   String feedTitle,
                                   Image coverImage,
                                   String dateLine,
                                   String navFrom) {
        Intent intent = new Intent(context, WorldhotActivity.class);
        intent.putExtra("feedTitle", feedTitle);
        intent.putExtra("coverImage", coverImage.toString());
        intent.putExtra("dateLine", dateLine);
        intent.putExtra("navFrom", navFrom);
        return intent;
    }

    public static void start(Context context, String feedTitle, Image coverImage, String dateLine) {
        // Substitutes an empty Image for a null cover so that newIntent can call toString. It
        // passes no navFrom, so entry events from this path carry a null nav_from.
        context.startActivity(newIntent(context, feedTitle, coverImage != null ? coverImage : new Image(), dateLine, null));
    }

    /**
     * Returns the Worldhot's own small image URL when that is set, otherwise the small URL of the
     * last item that has one. For items 0 to 4 where only items 1 and 3 have image URLs, the loop
     * starts at 4, passes over it and stops at 3. worldhot.items must be non-null, and when
     * nothing is found the result is empty or null.
     */
    public final String findCoverImageUrl(Worldhot worldhot) {
        String coverImageUrl = "";
        if (worldhot.image != null) {
            coverImageUrl = worldhot.image.smallURL;
        }

        // Fall back to the last item that has an image
        if (TextUtils.isEmpty(coverImageUrl)) {
            for (int i = worldhot.items.size() - 1; i >= 0; i--) {
                if (worldhot.items.get(i).image != null) {
                    coverImageUrl = worldhot.items.get(i).image.smallURL;
                }
                if (!TextUtils.isEmpty(coverImageUrl)) {
                    break;
                }
            }
        }

        return coverImageUrl;
    }

    public final void loadBackgroundImage(Worldhot worldhot) {
        String imageUrl = findCoverImageUrl(worldhot);

        // Whatever URL comes back is handed to Glide unchanged. This target overrides only
        // onResourceReady, so on a failed load nothing here runs and bgImage keeps what it had.
        GlideApp.with(this)
                .asBitmap()
                .load(imageUrl)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // The blur runs on an io thread through subscribeOn, and observeOn moves
                        // the result back to the main thread, where the ImageView can be touched.
                        // A failure in the blur is only printed, which leaves the previous
                        // background in place.
                        Observable.just(bitmap).map(new Func1<Bitmap, Bitmap>() {
                            @Override
                            public Bitmap call(Bitmap bitmap) {
                                return flipboard.gui.section.ItemDisplayUtil.blurBitmapScaled(WorldhotActivity.this, bitmap, 50, true);
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
                            @Override
                            public void call(Bitmap bitmap) {
                                bgImage.setImageBitmap(bitmap);
                                // Clears the view's background drawable once the blurred bitmap is
                                // in place.
                                bgImage.setBackgroundDrawable(null);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
                    }
                });
    }

    /**
     * Toggles only the three indicator views and never hides the list itself.
     */
    public final void updateLoadState(int status) {
        switch (status) {
            case LOADING:
                loadingCircle.setVisibility(View.VISIBLE);
                loadingTextView.setVisibility(View.VISIBLE);
                loadFailTextView.setVisibility(View.GONE);
                break;
            case LOAD_SUCCESS:
                loadingCircle.setVisibility(View.GONE);
                loadingTextView.setVisibility(View.GONE);
                loadFailTextView.setVisibility(View.GONE);
                break;
            case LOAD_FAIL:
                loadingCircle.setVisibility(View.GONE);
                loadingTextView.setVisibility(View.GONE);
                loadFailTextView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addOnBackPressedListener(backPressedListener);

        // Inflating with no parent and binding against that view before setContentView fills the
        // fields used through the rest of onCreate. Any use of them before bind would hit null.
        View view = getLayoutInflater().inflate(R.layout.activity_worldhot, null);
        ButterKnife.bind(this, view);
        setStatusBarTranslucent(true);

        setContentView(view);

        loadingCircle.getIndeterminateDrawable().setColorFilter(ColorFilterUtil.getColorFilter(Color.WHITE));
        // The failure text doubles as a retry button that switches back to the loading state and
        // requests the data again.
        loadFailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                updateLoadState(LOADING);
                loadWorldhot();
            }
        });

        toolbar.setDividerEnabled(true);

        // The custom title is inflated with the toolbar as its layout parent but is not attached.
        // Its text comes from the feedTitle extra set by newIntent.
        View toolbarCustomView = getLayoutInflater().inflate(R.layout.column_toolbar_title, toolbar, false);
        TextView mTitle = toolbarCustomView.findViewById(R.id.toolbar_title);
        mTitle.setTypeface(FlipboardManager.instance.mediumTypeface);
        mTitle.setText(getIntent().getStringExtra("feedTitle"));

        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        toolbar.setCustomTitle(toolbarCustomView, params);

        toolbar.getMenu().add(Menu.NONE, R.id.menu_share_system, Menu.NONE, R.string.share_button);
        MenuItem shareItem = toolbar.getMenu().findItem(R.id.menu_share_system);
        shareItem.setIcon(R.drawable.actionbar_share);
        shareItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Until a load succeeds there is nothing to share, so the click is reported as
                // unhandled.
                if (worldhot == null) {
                    return false;
                }
                if (item.getItemId() == R.id.menu_share_system) {
                    // Prefers the loaded Worldhot's image and falls back to the cover passed in
                    // the intent. That fallback may be the empty Image that start substitutes for
                    // null.
                    Image coverImage = worldhot.image;
                    if (coverImage == null) {
                        coverImage = JsonSerializationWrapper.readFromString(getIntent().getStringExtra("coverImage"), Image.class);
                    }

                    FeedItem feedItem = worldhot.getWorldhotItemForShare(WorldhotActivity.this, coverImage);
                    SocialShareHelper.Companion.shareToOther(feedItem, feedItem, WorldhotActivity.this, worldhot.getSection(),
                            "cover_page", "", false);

                    return true;
                } else {
                    return false;
                }
            }
        });
        toolbar.tintMenuIcons();

        // The loading state is set before the request starts, because the request's callback is
        // what switches it to success or failure.
        updateLoadState(LOADING);

        loadWorldhot();

        // The layout manager is set after loadWorldhot has started; the adapter arrives later from
        // the load callback on the UI thread.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        worldhotList.setLayoutManager(linearLayoutManager);

        // Remember the ids of items that have been scrolled into view
        worldhotList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Both positions are RecyclerView.NO_POSITION (-1) when nothing is visible.
                // Math.max then clamps the start to 0, and the loop does not run because lastItem
                // is -1.
                int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
                int lastItem = linearLayoutManager.findLastVisibleItemPosition();

                // Adapter positions map one to one onto items, so a last visible position of size
                // + 1 cannot happen here and this decrement never fires. The loop below includes
                // lastItem, so with items 0 to 4 visible ids 0 to 4 are recorded on a given scroll.
                if (lastItem == worldhot.items.size() + 1) {
                    lastItem--;
                }

                // One row above the first visible one is counted too. With rows 3 to 6 visible,
                // the ids of items 2 to 6 are recorded, and at the top firstItem stays 0.
                if (firstItem > 0) {
                    firstItem--;
                }

                for (int i = Math.max(firstItem, 0); i <= lastItem; i++) {
                    Worldhot.Item worldhotItem = worldhot.items.get(i);
                    // The contains check keeps each id once, so scrolling repeatedly over the same
                    // rows does not raise number_items.
                    if (!exposedItemIds.contains(worldhotItem.id)) {
                        exposedItemIds.add(worldhotItem.id);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        removeOnBackPressedListener(backPressedListener);
    }

    public final void loadWorldhot() {
        // ViewModelProviders.of(this) gives back the same WorldHotViewModel for this activity each
        // time, so a retry from the failure text asks the same view model again.
        ViewModelProviders.of(this).get(WorldHotViewModel.class).requestData(this, new Observer<Worldhot>() {
            @Override
            public void onChanged(@Nullable final Worldhot worldhot) {
                // A null result is the failure signal. The UI change is posted with runOnUiThread
                // so that it is applied on the main thread, whatever thread delivers the callback.
                if (worldhot == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateLoadState(LOAD_FAIL);
                        }
                    });
                } else {
                    WorldhotActivity.this.worldhot = worldhot;

                    // Tracking state is reset on every successful load, so a retry starts the
                    // counts from zero. These assignments happen in the callback itself, before
                    // the posted UI work.
                    exposedItemIds = new ArrayList<>();
                    clickedItemIds = new ArrayList<>();
                    tapCount = 0;

                    FlipboardManager.instance.getUser().recordSectionVisit(worldhot.getSection());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateLoadState(LOAD_SUCCESS);

                            // Each load gets a fresh adapter that holds the same Worldhot object
                            // just stored in the activity's field.
                            adapter = new WorldhotAdapter(worldhot);
                            worldhotList.setAdapter(adapter);

                            loadBackgroundImage(worldhot);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause closes the visit that the matching onResume opened, so leaving and returning
        // to the screen reports one viewed event per visit.
        reportSectionViewed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // elapsedRealtime is used rather than wall-clock time, so clock changes do not distort
        // time_spent.
        resumeTime = SystemClock.elapsedRealtime();
        reportSectionEntered();
    }

    public final void reportSectionEntered() {
        Intent intent = getIntent();
        // getIntent is checked for null, and when navFrom was never set, as when the screen comes
        // from start, nav_from is sent as null.
        String navFrom = intent != null ? intent.getStringExtra("navFrom") : null;
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section)
                .set(UsageEvent.CommonEventData.section_id, "default_worldhot")
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit();
    }

    public final void reportSectionViewed() {
        // For example, resuming at 10000 ms of elapsedRealtime and pausing at 25000 ms gives a
        // time_spent of 15000. Tapping the same item twice gives a tap_count of 2 but a view_count
        // of 1.
        int number_items = 0;
        int view_count = 0;

        // Fields that have never been set count as 0. Fields that are set count as their size. For
        // example, 4 exposed ids report number_items = 4, and an empty list reports 0.
        if (exposedItemIds == null || clickedItemIds == null) {
            number_items = exposedItemIds == null ? 0 : exposedItemIds.size();
            view_count = clickedItemIds == null ? 0 : clickedItemIds.size();
        } else {
            number_items = exposedItemIds.size();
            view_count = clickedItemIds.size();
        }

        UsageEvent.create(UsageEvent.EventAction.viewed, UsageEvent.EventCategory.section)
                .set(UsageEvent.CommonEventData.section_id, "default_worldhot")
                .set(UsageEvent.CommonEventData.time_spent, (SystemClock.elapsedRealtime() - resumeTime))
                .set(UsageEvent.CommonEventData.view_count, view_count)
                .set(UsageEvent.CommonEventData.tap_count, tapCount)
                .set(UsageEvent.CommonEventData.number_items, number_items)
                .submit();
    }

    /**
     * Serves one row per Worldhot item. getItemViewType is fixed at 2, so onCreateViewHolder only
     * builds item holders, which is what lets onBindViewHolder cast every holder to
     * WorldhotItemViewHolder. In onCreateViewHolder, types 1 and 3 map to the header and footer
     * holders, and any other type yields null.
     */
    public class WorldhotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Worldhot worldhot;

        public WorldhotAdapter(Worldhot worldhot) {
            this.worldhot = worldhot;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 1:
                    View headerView = LayoutInflater.from(WorldhotActivity.this).inflate(R.layout.worldhot_item_header, parent, false);
                    viewHolder = new WorldhotHeaderViewHolder(headerView);
                    break;
                case 2:
                    View itemView = LayoutInflater.from(WorldhotActivity.this).inflate(R.layout.worldhot_item, parent, false);
                    viewHolder = new WorldhotItemViewHolder(itemView);
                    break;
                case 3:
                    View footerView = LayoutInflater.from(WorldhotActivity.this).inflate(R.layout.worldhot_item_footer, parent, false);
                    viewHolder = new WorldhotFooterViewHolder(footerView);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((WorldhotItemViewHolder) holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            // worldhot.items must be non-null, and an empty list shows no rows.
            return worldhot.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 2;
        }

        public class WorldhotItemViewHolder extends RecyclerView.ViewHolder {

            public FLTextView index;

            public FLTextView readCount;

            public FLStaticTextView title;

            public TextView quote;

            public FLStaticTextView annotation;

            public FLMediaView image;

            public FLStaticTextView originalTitle;

            public FLTextView author;

            public View divider;

            public LinearLayout linkArea;

            public LinearLayout share;

            public WorldhotItemViewHolder(View itemView) {
                // Binding happens once per holder. The quote typeface is set here rather than in
                // bindData because it does not depend on the item.
                super(itemView);

                ButterKnife.bind(this, itemView);
                quote.setTypeface(FlipboardManager.instance.boldTypeface);
            }

            public void bindData(int position) {
                // Holders are reused across positions, so bindData overwrites what an earlier
                // position set, and it hides the divider on every bind.
                divider.setVisibility(View.GONE);
                final Worldhot.Item item = worldhot.items.get(position);
                // The rank shown counts from one, so position 0 shows Top 1 and position 9 shows
                // Top 10.
                index.setText(String.format("Top %d", position + 1));
                readCount.setText(Format.format(getString(R.string.worldhot_readcount), item.readCount));
                title.setText(item.title);
                annotation.setText(item.annotation);

                // An item without an image gets a fixed fallback picture, so a reused holder never
                // keeps the previous item's image.
                if (item.image != null) {
                    Load.with(WorldhotActivity.this)
                            .loadImage(item.image)
                            .into(image);
                } else {
                    Load.with(WorldhotActivity.this)
                            .loadUrl("http://static.example/app_icon.png")
                            .into(image);
                }

                originalTitle.setText(item.originalTitle);
                originalTitle.setTypeface(FlipboardManager.instance.serifBoldTypeface);
                author.setText(item.originalAuthorName);
                author.setTypeface(FlipboardManager.instance.normalTypeface);

                // The listener is built on each bind so that it captures this position's item, and
                // reassigning it below keeps reused rows from opening an earlier item.
                // clickedItemIds is non-null here because the adapter exists only after a
                // successful load has created it.
                View.OnClickListener toDetailClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        WorldhotActivity.this.tapCount++;

                        if (!clickedItemIds.contains(item.id)) {
                            clickedItemIds.add(item.id);
                        }

                        // A visit is recorded again on every tap, on top of the one recorded when
                        // the data loaded.
                        FlipboardManager.instance.getUser().recordSectionVisit(worldhot.getSection());

                        ActivityUtil.INSTANCE.openArticleDetail(WorldhotActivity.this,
                                item.getFeedItem(),
                                worldhot.getSection(),
                                false,"column",null);
                    }
                };

                title.setOnClickListener(toDetailClickListener);
                quote.setOnClickListener(toDetailClickListener);
                annotation.setOnClickListener(toDetailClickListener);
                image.setOnClickListener(toDetailClickListener);
                linkArea.setOnClickListener(toDetailClickListener);

                // Sharing passes the item and the Worldhot's source URL to ShareCardActivity and
                // leaves tapCount and clickedItemIds unchanged.
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        ShareCardActivity.Companion.start(WorldhotActivity.this, item, worldhot.getSourceUrl());
                    }
                });
            }
        }

        public class WorldhotHeaderViewHolder extends RecyclerView.ViewHolder {

            public FLTextView header;

            public WorldhotHeaderViewHolder(View itemView) {
                // The header text does not depend on position, so it is set once when the holder
                // is created.
                super(itemView);
                ButterKnife.bind(this, itemView);
                header.setText(worldhot.header);
            }
        }

        public class WorldhotFooterViewHolder extends RecyclerView.ViewHolder {

            public FLTextView feedTitle;

            public FLStaticTextView footerText;

            public WorldhotFooterViewHolder(View itemView) {
                // The footer texts come from the Worldhot as a whole and are set once, at
                // creation.
                super(itemView);
                ButterKnife.bind(this, itemView);
                feedTitle.setText(worldhot.feedTitle);
                footerText.setText(worldhot.footer);
            }
        }
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    public int getPageType() {
        return 0;
    }

    /**
     * This is the same "column" source that bindData passes to openArticleDetail.
     */
    public String getSourceName() {
        return "column";
    }
}
