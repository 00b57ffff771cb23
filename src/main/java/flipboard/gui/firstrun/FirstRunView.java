/*
 * Runs the first-run flow as a flip view whose first page is a cover, inflated differently for
 * tablet and phone. On tablets a hop task starts one second after construction. It is cancelled
 * once the user touches, flips off the cover or the view detaches, and the volatile detached flag
 * tells that task to stop. Page changes are reported as paired exit and enter usage events, with
 * pageType holding the page last reported. While attached, a watch on the remote config file
 * redraws the terms text on each update, and the watch is removed on detach.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import androidx.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.activities.FirstLaunchCategoryPickerActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlipTransitionViews;
import flipboard.cn.R;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.MethodEventData;
import flipboard.util.FirstLaunchHelper;

public class FirstRunView extends FlipTransitionViews {
	/**
	 * Read by FirstRunHopTask both before and after it moves to the UI thread; set by the first
	 * touch and by detach, and never reset in this class.
	 */
	volatile boolean detached = false;
    /**
     * Index 0 maps to cover and every other index to category_selector; see getCurrentPageType.
     */
    public enum PageType {
        cover,
        category_selector
    }

    private final HopTask hopTask;
    public View termsContainer;
    public Button continueButton;
    private PageType pageType;
    private RemoteWatchedFile.Observer configObserver;
    private RemoteWatchedFile configFile;

    public FirstRunView(Context context) {
        super(context, FlipboardApplication.instance.getFlipOrientation());
        allowOverflip = false;
        View cover;
        // Tablets get a cover with an underlined sign-in link. Phones get a cover whose sign-in
        // text forwards clicks to the context, which must then be a
        // FirstLaunchCategoryPickerActivity.
        if (FlipboardApplication.instance.isTablet) {
            cover = inflate(context, R.layout.first_launch_cover_categories, null);
            FLTextView tv = (FLTextView) cover.findViewById(R.id.first_launch_cover_sign_in);
            if (tv != null) {
                tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        } else {
            cover = inflate(context, R.layout.first_launch_cover_topics, null);
            FLTextView signInOrSwipeView = (FLTextView) cover.findViewById(R.id.first_launch_cover_swipe_or_sign_in);
            FirstLaunchHelper.setupSignInText(signInOrSwipeView, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    FirstLaunchCategoryPickerActivity activity = (FirstLaunchCategoryPickerActivity) context;
                    activity.onSignInClicked(view);
                }
            });
            // Standard Terms of use
            ItemDisplayUtil.setupTermsText((TextView) cover.findViewById(R.id.first_run_terms));
        }
        if (FlipboardManager.showColorLogo) {
            ImageView imageView = (ImageView) cover.findViewById(R.id.first_launch_flipboard_logo);
            imageView.setImageResource(R.drawable.f_logo_color);
        }

        // The cover is the only page added here and is the one flagged as the cover.
        addPage(cover).isCover = true;

        hopTask = new FirstRunHopTask(this);
        if (FlipboardApplication.instance.isTablet) {
            FlipboardManager.instance.postDelayed(hopTask,
                    1000L);
        }
        // Seeds pageType so the first page change is compared against the starting page.
        pageType = getCurrentPageType();
    }

    @Override
    public void setCurrentViewIndex(int index) {
        super.setCurrentViewIndex(index);
        // Moving off the first page stops the hop, and so does any page change after the first
        // touch.
        if (detached || index != 0) {
            hopTask.cancel();
        }
        pageType = getCurrentPageType();
    }

    @Override
    protected final void trackPageChange() {
        super.trackPageChange();
        PageType newPage = getCurrentPageType();
        // Only a change of page type is reported, so flips between category pages send nothing.
        // Leaving the cover counts as success 1 and leaving the category selector as success 0.
        if (pageType != newPage) {
            UsageEvent exitEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
            exitEvent.set(CommonEventData.type, pageType);
            if (pageType == PageType.category_selector) {
                exitEvent.set(CommonEventData.success, 0);
            } else if (pageType == PageType.cover) {
                exitEvent.set(CommonEventData.success, 1);
            }

            UsageEvent enterEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch);
            enterEvent.set(CommonEventData.type, newPage);

            // Each arrival on the cover increments the persisted app_view_count and attaches the
            // new value; for example, a stored 2 becomes 3.
            if (PageType.cover == getCurrentPageType()) {
                SharedPreferences sp = FlipboardManager.instance.sharedPreferences;
                int appCount = sp.getInt("app_view_count", 0) + 1;
                sp.edit().putInt("app_view_count", appCount).apply();
                enterEvent.set(CommonEventData.view_count, appCount);
            }

            boolean isNewUser = !FlipboardManager.instance.user.hasAccount();
            if (isNewUser) {
                exitEvent.set(CommonEventData.method, MethodEventData.new_user);
                enterEvent.set(CommonEventData.method, MethodEventData.new_user);
            } else {
                exitEvent.set(CommonEventData.method, MethodEventData.existing_user);
                enterEvent.set(CommonEventData.method, MethodEventData.existing_user);
            }

            exitEvent.submit();
            enterEvent.submit();

            // Updated last, so the exit event above describes the page being left.
            pageType = newPage;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent motionEvent) {
        // Only the first touch does this. It marks the view detached, which also stops the hop
        // task, and sets up the drag from the touch point. The coordinate is measured from
        // mid-page, clamped to half a page, and kept at least a quarter page from centre. For an
        // 800px vertical page touched at y=500, max is 400, c is 100, dragStart becomes 200 and
        // dragOffset is -100.
        if (!detached) {
            detached = true;
            hopTask.cancel();

            float max, mid;
            if (isVertical()) {
                max = pageHeight / 2;
                mid = motionEvent.getY();
            } else {
                max = pageWidth / 2;
                mid = motionEvent.getX();
            }
            final float c = JavaUtil.clamp(mid - max, -max, max);
            if (c >= 0) {
                dragStart = Math.max(c, max / 2);
            } else {
                dragStart = Math.min(c, max / -2);
            }

            dragOffset = c - dragStart;
        }

        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public synchronized void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hopTask.cancel();
        detached = true;
        // configFile is assigned together with configObserver on attach, so checking the observer
        // covers both.
        if (configObserver != null) {
            configFile.removeObserver(configObserver);
            configObserver = null;
            configFile = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only updates are acted on; failures and maintenance are ignored. The terms are redrawn
        // through runOnUiThread, so the update callback does not touch views directly.
        configObserver = new RemoteWatchedFile.Observer() {
            @Override
            public void onFailure(String id) { }
            @Override
            public void onUpdated(String id, byte[] data, boolean hasChanges) {
                FlipboardManager.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTermsText();
                    }
                });
            }
            @Override
            public void onMaintenance(String id) { }
        };
        // A new observer is registered on each attach and removed on detach, so attach and detach
        // must alternate for only one watch to exist.
        configFile = FlipboardManager.instance.watchRemoteFile("config.json", configObserver);
    }

    @Override
    public final void stopHopTask() {
        // Stops the base class's hop and the first-run hop together.
        super.stopHopTask();
        hopTask.cancel();
    }

    public final void setContinueEnabled(boolean enable) {
        // continueButton is public and assigned outside this class; it must be set before this is
        // called.
        continueButton.setEnabled(enable);
    }

    public final void showTermsText() {
        // termsContainer is assigned outside this class; until it is set, config updates change
        // nothing.
        if (termsContainer != null) {
            FLTextView terms = (FLTextView) termsContainer.findViewById(R.id.first_run_terms);
            terms.setVisibility(View.VISIBLE);
            ItemDisplayUtil.setupTermsText(terms);
        }
    }

    public final PageType getCurrentPageType() {
        PageType newPageType;
        switch (currentIndex) {
            case 0:
                newPageType = PageType.cover;
                break;
            case 1:
            default:
                newPageType = PageType.category_selector;
                break;
        }
        return newPageType;
    }

}
