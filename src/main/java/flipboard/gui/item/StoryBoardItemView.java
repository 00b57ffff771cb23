/*
 * Shows an ad's storyboard items as pages in a ViewPager, with an underline indicator and an "n of
 * m" text label, and steps the pager forward automatically while the enclosing FlippingContainer
 * is visible. The constructor inflates the layout and binds the view fields, and bind then builds
 * the adapter and pager listeners. Attaching to the window finds the container and registers a
 * visibility listener plus app and fragment state observers; detaching removes them and releases
 * the adapter. The visibility listener, both observers and page selection all report a position to
 * the adapter: the pager index when shown, or a negative code when hidden or backgrounded.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.viewpagerindicator.UnderlinePageIndicator;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.MainActivity;
import flipboard.app.flipping.FlippingContainer;
import flipboard.cn.R;
import flipboard.gui.AppFragmentStateHelper;
import flipboard.gui.CustomDurationScroller;
import flipboard.gui.FLTextView;
import flipboard.gui.StoryboardPagerAdapter;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionViewFragment;
import flipboard.gui.section.item.PageboxView;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.CountDownController;
import flipboard.service.FLAdManager;
import flipboard.service.PreloadWebPageManager;
import flipboard.service.Section;
import flipboard.service.StoryBoardManager;
import flipboard.service.StoryboardItem;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.Observer;

import java.lang.reflect.Field;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class StoryBoardItemView extends FrameLayout implements PageboxView {
    public FlippingContainer flippingContainer;
    public ViewPager storyboardPager;
    public UnderlinePageIndicator storyboardIndicator;

    public FLTextView storyboardTextIndicator;

    public ImageView adIcon;

    public StoryboardPagerAdapter storyboardAdapter;
    /**
     * Duration computed by the scroller most recently installed in applyScrollDuration; read by
     * autoAdvance.
     */
    public int scrollDuration;
    /**
     * Set once the user drags or autoAdvance finds the pager at index 1 or beyond; after that
     * autoAdvance schedules no further moves.
     */
    public boolean finishedLooping;
    public Observer<AppStateHelper, AppStateHelper.Message, Activity> appStateObserver = new Observer<AppStateHelper, AppStateHelper.Message, Activity>() {
        @Override
        public void onChanged(AppStateHelper observed, AppStateHelper.Message message, Activity arg) {
            // Acts only while the container is visible and bind created an adapter; it reports
            // -126 while the app is backgrounded and the pager's current index on return to the
            // foreground.
            if (isFlipping() && storyboardAdapter != null) {
                if (message == AppStateHelper.Message.BACKGROUNDED) {
                    storyboardAdapter.setCurrentPosition(-126);
                } else if (message == AppStateHelper.Message.FOREGROUNDED) {
                    storyboardAdapter.setCurrentPosition(storyboardPager.getCurrentItem());
                }
            }
        }
    };
    public Observer<AppFragmentStateHelper, AppFragmentStateHelper.Message, Fragment> fragmentStateObserver = new Observer<AppFragmentStateHelper, AppFragmentStateHelper.Message, Fragment>() {
        @Override
        public void onChanged(AppFragmentStateHelper observed, AppFragmentStateHelper.Message message, Fragment arg) {
            if (isFlipping() && storyboardAdapter != null) {
                // Only section fragments hosted by MainActivity change the reported position, so
                // state changes of other fragments leave the adapter untouched.
                boolean stop = arg instanceof SectionFragment || arg instanceof SectionViewFragment;
                if (stop && arg.getActivity() instanceof MainActivity) {
                    if (message == AppFragmentStateHelper.Message.INVISIBLE) {
                        storyboardAdapter.setCurrentPosition(-125);
                    } else if (message == AppFragmentStateHelper.Message.VISIBLE) {
                        storyboardAdapter.setCurrentPosition(storyboardPager.getCurrentItem());
                    }
                }
            }
        }
    };
    /**
     * Any message delivered here re-runs autoAdvance; autoAdvance sends message 0 with the same
     * delay as its page move, so the check repeats after each step.
     */
    public Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            autoAdvance(storyboardPager);
        }
    };
    public FlippingContainer.OnVisibilityChangedListener visibilityListener = new FlippingContainer.OnVisibilityChangedListener() {
        @Override
        public void onVisibilityChanged(boolean isVisible) {
            if (storyboardAdapter == null) {
                return;
            }
            // autoAdvance runs on every change, shown or hidden; when hiding inside a
            // FlipboardActivity, any pending moves are cleared just below.
            autoAdvance(storyboardPager);
            Context context = getContext();
            if (context instanceof FlipboardActivity) {
                FlipboardActivity activity = (FlipboardActivity) context;
                if (isVisible) {
                    activity.setSwipeBackEnabled(false);
                } else {
                    activity.restoreSwipeBack();
                    autoScrollHandler.removeCallbacksAndMessages(null);
                }
            }
            if (isVisible) {
                storyboardAdapter.setCurrentPosition(storyboardPager.getCurrentItem());
                // The countdown is keyed by the ad manager's order id with "q" appended; when the
                // check emits true, the default page is queued for immediate preload and that
                // countdown restarts.
                final String order = FLAdManager.getOrderId() + "q";
                CountDownController.getInstance().checkCountDown(order).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isCanceled) {
                        if (isCanceled) {
                            PreloadWebPageManager.INSTANCE.queuePreloadImmediately(getContext(), StoryBoardManager.getInstance().getDefaultString());
                            CountDownController.getInstance().restartCountDown(order);
                        }
                    }
                });
            } else {
                storyboardAdapter.setCurrentPosition(-127);
            }

        }
    };

    public StoryBoardItemView(Context context) {
        super(context);
        initViews();
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    public FeedItem getItem() {
        return null;
    }

    /**
     * Does nothing when the ad has no storyboard items, which leaves storyboardAdapter null;
     * the listeners, observers and onDetachedFromWindow then skip the adapter.
     */
    @Override
    public void bind(Section section, FeedItem item) {
        final List<StoryboardItem> storyboardItems = item.flipboardAd.getStoryboardItems();
        if (storyboardItems == null || storyboardItems.isEmpty()) {
            return;
        }
        storyboardAdapter = new StoryboardPagerAdapter();
        storyboardAdapter.setItems(storyboardItems);
        storyboardAdapter.setAd(item.flipboardAd);
        storyboardPager.setAdapter(storyboardAdapter);
        // A limit of size - 1 keeps every page alive beside the current one, e.g. 4 items give a
        // limit of 3, so no page is rebuilt while moving through them.
        storyboardPager.setOffscreenPageLimit(storyboardItems.size() - 1);

        storyboardIndicator.setFades(false);
        storyboardIndicator.setSelectedColor(Color.WHITE);
        storyboardIndicator.setBackgroundColor(0x66FFFFFF);
        storyboardIndicator.setViewPager(storyboardPager);

        // Must follow setAdapter, since updateTextIndicator reads the page count from the pager's
        // adapter.
        updateTextIndicator(0);

        storyboardPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each selection, whether by the user or by autoAdvance, updates the label and the
                // adapter's position.
                updateTextIndicator(position);
                storyboardAdapter.setCurrentPosition(position);
                try {
                    StoryboardItem storyboardItem = storyboardItems.get(position);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // A user drag cancels the pending auto step, stops further auto steps and installs
                // a scroller with scale 1.
                if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                    autoScrollHandler.removeMessages(0);
                    finishedLooping = true;
                    applyScrollDuration(storyboardPager, 1f);
                }
            }

        });
        // Installs a scroller with scale 12.0 for the automatic step; a drag, or reaching the last
        // page in autoAdvance, installs one with scale 1.0.
        applyScrollDuration(storyboardPager, 12.0f);

        // Only "light" and "dark" show the badge, each with its own drawable; any other value, or
        // null, hides it.
        if(item.ad_icon_style != null) {
            if (item.ad_icon_style.equals("light")) {
                adIcon.setVisibility(View.VISIBLE);
                adIcon.setImageResource(R.drawable.ad_icon_light);
            } else if (item.ad_icon_style.equals("dark")) {
                adIcon.setVisibility(View.VISIBLE);
                adIcon.setImageResource(R.drawable.ad_icon);
            } else {
                adIcon.setVisibility(View.GONE);
            }
        } else {
            adIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isItemSelectable(int position) {
        return false;
    }

    @Override
    public void setActionClickListener(int itemPos, OnClickListener onClickListener) {
    }

    @Override
    public void setPagebox(SidebarGroup pagebox) {
    }

    public final void applyScrollDuration(ViewPager viewPager, float duration) {
        try {
            // Swap ViewPager's private scroller to control the page scroll speed
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            CustomDurationScroller scroller = new CustomDurationScroller(getContext(), new LinearInterpolator());
            scroller.setDurationScale(duration);

            // Recorded before the swap, so if set fails scrollDuration still reflects the new
            // scroller, the error is printed and the pager keeps its old scroller.
            scrollDuration = scroller.getScrollDuration();

            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initViews() {
        View.inflate(getContext(), R.layout.storyboard_item, this);
        ButterKnife.bind(this);
    }

    /**
     * False when onAttachedToWindow found no FlippingContainer ancestor, or before the first
     * attach; otherwise it follows that container's visibility.
     */
    public final boolean isFlipping() {
        if (flippingContainer != null) {
            return flippingContainer.isVisible();
        }

        return false;
    }

    /**
     * From index 0 with looping not finished, it posts a move to index 1 and sends message 0, both
     * after 2000 ms, and that message calls this method again. Once the pager is at index 1 or
     * later, that call marks looping finished and schedules nothing more. If the pager is then on
     * its last index, as with two pages, the scroller scale goes back to 1.0.
     */
    public final void autoAdvance(final ViewPager pager) {
        final int currentItem = pager.getCurrentItem();
        if (finishedLooping || currentItem >= 1) {
            finishedLooping = true;
            if (currentItem == pager.getAdapter().getCount() - 1) {
                applyScrollDuration(pager, 1.0f);
            }

        } else {
            int delay = 2000;
            if (currentItem != 0) {
                delay = scrollDuration + 1000;
            }
            autoScrollHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(currentItem + 1);
                }
            }, delay);
            autoScrollHandler.sendEmptyMessageDelayed(0, delay);
        }
    }

    public final void updateTextIndicator(int position) {
        // position is zero-based, so index 2 of 5 pages formats the string with arguments 3 and 5.
        String infoText = getContext().getString(R.string.storyboard_text_indicator_text, position + 1, storyboardPager.getAdapter().getCount());
        storyboardTextIndicator.setText(infoText);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // markPending is called on the container before the listener and observers are registered;
        // without a FlippingContainer ancestor none are registered and isFlipping stays false.
        flippingContainer = AndroidUtil.findParentOfClass(this, FlippingContainer.class);
        if (flippingContainer != null) {
            flippingContainer.markPending();
        } else {
            return;
        }

        flippingContainer.addVisibilityListener(visibilityListener);
        AppStateHelper.getInstance().addObserver(appStateObserver);
        AppFragmentStateHelper.getInstance().addObserver(fragmentStateObserver);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering depends on flippingContainer being set, matching the registration in
        // onAttachedToWindow; the adapter is released whether or not a container was found.
        if (flippingContainer != null) {
            flippingContainer.removeVisibilityListener(visibilityListener);
            AppStateHelper.getInstance().removeObserver(appStateObserver);
            AppFragmentStateHelper.getInstance().removeObserver(fragmentStateObserver);
        }
        if (storyboardAdapter != null) {
            storyboardAdapter.release();
        }
    }
}
