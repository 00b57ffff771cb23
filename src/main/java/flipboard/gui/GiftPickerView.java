/*
 * Lets the user pick one magazine from a grid and send it as a gift through a share sheet. Binding
 * wires the bottom bar's tap to sendGift. Selection callbacks from MagazineGridComponent update
 * selectedMagazine and slide the bar in or out through animateBottomBar. sendGift reuses a short
 * URL cached per magazine title, or requests one off the main thread. shareGift then caches that
 * URL, wraps the magazine in a gift FeedItem and opens the share sheet with the listener given to
 * the constructor. Measure and layout stack the ribbon, title, description and grid from the top,
 * and lay the bar over the bottom.
 */
package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.collection.ArrayMap;

import butterknife.ButterKnife;

import com.flipboard.bottomsheet.commons.IntentPickerSheetView;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.FlipItUtil;
import flipboard.util.share.SocialHelper;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GiftPickerView extends FLViewGroup implements MagazineGridComponent.OnMagazineSelectedListener {

    private static final int ANIMATE_DURATION_MS = 200;

    public View bottomBar;
    public View ribbonView;
    public View titleTextView;
    public View descriptionTextView;
    public FLDynamicGridView gridView;

    /**
     * Distance in pixels that the bar slides by. The binder fills it, so it stays zero until
     * ButterKnife.bind runs in init.
     */
    public int bottomBarHeight;

    public MagazineGridComponent gridComponent;
    public Magazine selectedMagazine;
    /**
     * Handed unchanged to the share sheet in shareGift.
     */
    public IntentPickerSheetView.OnIntentPickedListener pickListener;
    /* Used to cache short urls
       key = Magazine Title (assuming this will be unique in this case)
       value = short url (String)
     */
    public ArrayMap<String, String> shortUrlsByTitle;

    public GiftPickerView(Context context, IntentPickerSheetView.OnIntentPickedListener pickListener) {
        super(context);
        this.pickListener = pickListener;
        init();
    }

    public final void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.gift_picker_view, this);
        // Order matters: inflation must come before binding, and binding must come before the grid
        // component and the bar offset, because both read fields the binder sets.
        ButterKnife.bind(this);

        gridComponent = new MagazineGridComponent(gridView);
        gridComponent.setSelectionListener(this);

        // Small starting capacity; the map grows if more titles are shared.
        shortUrlsByTitle = new ArrayMap<>(3);
        // The bar starts pushed down by its own height, hidden below the spot it is laid out in.
        bottomBar.setTranslationY(bottomBarHeight);
    }

    public void shareGift(Magazine magazine, String url) {
        // The URL is cached under the title before sharing, so a later gift of the same magazine
        // skips the shortening request.
        shortUrlsByTitle.put(magazine.title, url);
        FeedItem item = createGiftItem(magazine, url);
        FlipboardActivity activity = (FlipboardActivity) getContext();
        if (activity != null) {
            SocialHelper.showShareSheet(activity, item, null, null, pickListener);
        }
    }

    public void clearSelection() {
        // Does nothing unless a magazine is both held and flagged as selected.
        if (selectedMagazine != null && selectedMagazine.isSelected) {
            // The flag is cleared before animateBottomBar runs, so that call takes the hide
            // branch; selectedMagazine is set to null only afterwards.
            selectedMagazine.isSelected = false;
            gridView.notifyAdapterChanged();
            animateBottomBar();
            selectedMagazine = null;
        }
    }

    @Override
    public void onCreateNewMagazineSelected() {
        // no-op
    }

    @Override
    public void onMagazineSelected(Magazine magazine) {
        // The first pick shows the bar. Picking the same magazine again clears the selection and
        // hides the bar. Picking a different one only swaps the selection, with no animation,
        // because the bar is already up. animateBottomBar decides the direction from
        // selectedMagazine and its isSelected flag.
        if(selectedMagazine == null) {
            selectedMagazine = magazine;
            animateBottomBar();
        }else {
            if(selectedMagazine == magazine) {
                selectedMagazine = null;
                animateBottomBar();
            }else {
                selectedMagazine = magazine;
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // Right edge inside the padding, measured from this view's own width r - l.
        int right = (r - l) - getPaddingRight();
        int y = getPaddingTop();
        // Each helper's return value advances y, so the four views stack top to bottom in this
        // order. The bar is placed last, aligned to the bottom, and can overlap the grid.
        y += layoutTopAligned(ribbonView, y, left, right, Gravity.CENTER);
        y += layoutTopAligned(titleTextView, y, left, right, Gravity.CENTER);
        y += layoutTopAligned(descriptionTextView, y, left, right, Gravity.CENTER);
        y += layoutTopAligned(gridView, y, left, right, Gravity.CENTER);
        layoutBottomAligned(bottomBar, y, left, right, Gravity.CENTER);
    }

    @Override
    public void onMeasure(int wms, int hms) {
        int w = ViewGroup.getDefaultSize(getSuggestedMinimumWidth(), wms);
        int h = ViewGroup.getDefaultSize(getSuggestedMinimumHeight(), hms);

        measureChildNoMargins(ribbonView, wms, hms);
        measureChildNoMargins(titleTextView, wms, hms);
        measureChildNoMargins(descriptionTextView, wms, hms);

        // The grid gets exactly the height left after the three header views. For example, h =
        // 1000 and headers totalling 400 give the grid 600. The bar is measured against the full
        // height because it overlays the grid.
        int remainHeightForGrid = h - sumHeightsWithMargins(titleTextView, descriptionTextView, ribbonView);
        int tmpHeightMs = MeasureSpec.makeMeasureSpec(remainHeightForGrid, MeasureSpec.EXACTLY);
        measureChildNoMargins(gridView, wms, tmpHeightMs);

        measureChildNoMargins(bottomBar, wms, hms);

        setMeasuredDimension(w, h);
    }

    public void sendGift() {

        // Nothing happens unless there is both a selection and a flipboard account.
        Account account = FlipboardManager.instance.getUser().getAccount("flipboard");

        if (selectedMagazine != null && account != null) {
            // On a cache hit the gift is shared at once, with no network call.
            if (shortUrlsByTitle.containsKey(selectedMagazine.title)) {
                shareGift(selectedMagazine, shortUrlsByTitle.get(selectedMagazine.title));
            } else {
                final Magazine magazine = selectedMagazine;
                // Shortening runs on the io scheduler, and its result is delivered on the main
                // thread, where shareGift works with views.
                FlipItUtil.shortenGiftUrl(selectedMagazine.remoteid, account,
                        selectedMagazine.giftCoverImageURL, selectedMagazine.coverTopics)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(BindTransformer.<ShortenURLResponse>bindView(this))
                        .doOnNext(new Action1<ShortenURLResponse>() {
                            @Override
                            public void call(ShortenURLResponse response) {
                                // An unsuccessful response is dropped with no message; only errors
                                // reach onError.
                                if (response.success) {
                                    // Uses the magazine selected when the request was made, so a
                                    // selection changed meanwhile does not affect what gets shared.
                                    shareGift(magazine, response.result);
                                }
                            }
                        })
                        .subscribe(new ObserverAdapter<ShortenURLResponse>() {
                            @Override
                            public void onError(Throwable e) {
                                // The toast needs an activity, so other contexts show no message.
                                if (getContext() instanceof FlipboardActivity) {
                                    FlipboardActivity activity = (FlipboardActivity) getContext();
                                    FLToast.showFailureToast(activity, activity.getString(R.string.compose_url_shorten_error));
                                }
                            }
                        });
            }
        }
    }

    public void setPersonas(List<Magazine> magazines) {
        // Ignored when no grid component exists; otherwise the grid shows the list in
        // single-selection mode.
        if (gridComponent != null) {
            gridComponent.setMagazines(magazines, false, MagazineGridComponent.SelectionMode.SINGLE);
        }
    }

    public final void animateBottomBar() {
        // Show branch: the bar slides to its laid-out spot and becomes visible as it starts. Only
        // when it ends does the grid gain bottom padding equal to the bar height, so the last row
        // can scroll clear of the bar.
        if(selectedMagazine != null && selectedMagazine.isSelected) {
            bottomBar.animate()
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .translationY(0)
                    .setDuration(ANIMATE_DURATION_MS)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            gridView.setPadding(0, 0, 0, bottomBarHeight);
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                    });
        }else {
            // Hide branch, the reverse of the show branch: the padding is removed at the start,
            // the bar slides down by its own height, and it is set to GONE at the end.
            bottomBar.animate()
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .translationY(bottomBarHeight)
                    .setDuration(ANIMATE_DURATION_MS)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            bottomBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {
                            gridView.setPadding(0, 0, 0, 0);
                        }
                    });
        }
    }

    public final FeedItem createGiftItem(Magazine magazine, String url) {
        FeedItem item = new FeedItem();
        item.type = "gift";
        item.sourceURL = url;
        item.image = magazine.image;
        item.title = magazine.title;
        Account account = FlipboardManager.instance.getUser().getAccount("flipboard");
        // The author falls back to the friends section name when there is no flipboard account or
        // the account has no name.
        if(account != null && account.getName() != null) {
            item.authorDisplayName = account.getName();
        }else {
            item.authorDisplayName = getResources().getString(R.string.friends_section_name);
        }
        return item;
    }
}
