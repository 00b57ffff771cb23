/*
 * Hosts the app's tabbed main screen: a ViewPager of tab fragments from TabPagerAdapter, driven by
 * a SlidingTabLayout, with two badge dots over the strip. onCreate binds the views, builds the
 * adapter and tab listener, and starts background loads. It also registers for EventBus events
 * that switch tabs, swap the home tab's icon and label, show splash ads or flag a pending
 * recreate. Flags carry state between lifecycle calls: onStop sets resumeEnabled for onResume's
 * splash-ad decision, needsRecreate is consumed on the next resume, and exitPending drives the
 * double-back exit. Most user actions are forwarded to the fragment of the current tab or of tab
 * 0.
 */
package flipboard.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.tencent.bugly.beta.Beta;

import flipboard.app.UserInfoManager;
import flipboard.app.flipping.FlipTransitionBase;
import flipboard.cn.R;
import flipboard.event.ChangeHomeTabIconEvent;
import flipboard.event.CheckNotifySettingEvent;
import flipboard.event.CircleBackToTopEvent;
import flipboard.event.MainBackEvent;
import flipboard.event.NotificationNumEvent;
import flipboard.event.RecreateMainPageEvent;
import flipboard.event.RefreshUserStatusEvent;
import flipboard.event.SkipMainPaperEvent;
import flipboard.gui.FLToast;
import flipboard.gui.SplashAdDialog;
import flipboard.gui.home.HomeFragment;
import flipboard.gui.notifications.NotificationPushNumNetWorkUtils;
import flipboard.gui.personal.TabPagerAdapter;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.cover.ContainerFragmentVisibleChangedEvent;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.io.NetworkManager;
import flipboard.model.AdSplashResult;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.TabIconConfig;
import flipboard.service.AdDisplayingController;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManagerKt;
import flipboard.service.PreloadWebPageManager;
import flipboard.service.Section;
import flipboard.service.SplashAdManager;
import flipboard.service.StoreKit;
import flipboard.service.StoryBoardManager;
import flipboard.service.ad.AdRepository;
import flipboard.toolbox.AppStateHelper;
import flipboard.util.ActivityUtil;
import flipboard.util.CheckShowPrivacyProtocolManager;
import flipboard.util.EducationUtil;
import flipboard.util.ExtensionKt;
import flipboard.util.FlipboardUtil;
import flipboard.util.SharePreferencesUtils;
import flipboard.util.UsageEventUtils;
import flipboard.util.statusbar.StatusBarUtil;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;

public class MainActivity extends FlipboardActivity {

    /**
     * Every handler here reaches a tab's fragment through getFragment(i), so this must be set
     * before any listener or event fires.
     */
    public TabPagerAdapter tabAdapter;
    public ViewPager pager;
    public SlidingTabLayout slidingTabLayout;
    /**
     * Index last reported by onPageSelected; updateHomeTab shows the refresh or back-to-top
     * variants only while this is 0.
     */
    public int currentTab = 0;
    /**
     * onStop sets this to whether any activity is still active; a false value makes the next
     * onResume load a splash ad, and onResume then resets it to true.
     */
    public boolean resumeEnabled = true;
    /**
     * Raised by RecreateMainPageEvent and consumed in onResume, so recreation waits until the
     * activity is next resumed.
     */
    public boolean needsRecreate;
    public View circleDot;
    //我的页面下通知红点
    public View v_my_dot;

    public WebView preloadWebView;
    public String launchFrom;

    /**
     * True during the 2000 ms after a first back press on tab 0; a second press in that window
     * exits.
     */
    public volatile boolean exitPending;
    /**
     * Posts the exit-window reset on the main looper; its pending callbacks are dropped in
     * onDestroy.
     */
    public Handler handler = new Handler();

    public int getDefaultTabIndex() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        this.launchFrom = getIntent().getStringExtra("launch_from");
        setTransparentStatusBar(true);
        setContentView(R.layout.main_activity_layout);
        // Must follow setContentView, because the ids are looked up in the inflated layout; pager
        // and slidingTabLayout stay null until this runs.
        ButterKnife.bind(this);

        UserInfoManager.instance.requestUserInfo();

        AdRepository.instance.fetchTabAd();

        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(tabAdapter);
        // Keeping as many off-screen pages as there are tabs keeps every tab fragment alive, so
        // getFragment can reach any tab.
        pager.setOffscreenPageLimit(tabAdapter.getCount());
        slidingTabLayout.setOnPageChangeListener(new SlidingTabLayout.OnPageChangeListener() {
            @Override
            public void onTabReselected(int startPageOffset) {
                // A reselect first runs the normal page-selected handling, then tells that tab's
                // fragment it is ready; reselecting tab 1 also posts CircleBackToTopEvent.
                super.onPageSelected(startPageOffset);
                tabAdapter.getFragment(startPageOffset).onPageReady();

                //第二个圈圈tab
                if (startPageOffset == 1) {
                    EventBus.getDefault().post(new CircleBackToTopEvent());
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Set before updateHomeTab, which reads it to choose tab 0's label and icon.
                currentTab = position;
                updateHomeTab();
                String pageName = getPageName();
                FlipboardManager.instance.crashInfo.breadcrumbs.add(pageName);
                UsageEventUtils.Companion.logTabEnter(tabAdapter.getTabUsageName(position));
                FlapClient.notifyPageChanged();
                NetworkManager.instance.refreshConnectionStatus();

                // Only tab 0 is reported as the visible container; every other position posts
                // false.
                EventBus.getDefault().post(new ContainerFragmentVisibleChangedEvent(position == 0));

                // Opening a tab clears its own badge: tab 2 hides the profile dot, tab 1 the
                // circle dot.
                if (position == 2) {
                    //我的界面
                    setMyDotVisible(false);
                } else if (position == 1) {
                    circleDot.setVisibility(View.GONE);
                }

                StatusBarUtil.setLightStatusBar(MainActivity.this, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Links the strip to the same pager and adapter, so taps and swipes stay in step.
        slidingTabLayout.setViewPager(2, pager, tabAdapter);
        loadTabIconConfig();

        PreloadWebPageManager preloadManager = PreloadWebPageManager.instance;
        // The preload WebView is covered by a full-size white view added after it, so its pages
        // load unseen. Any RuntimeException during setup is logged and onCreate carries on.
        if (preloadManager.getPreloadEnabled()) {
            try {
                preloadWebView = preloadManager.obtainWebViewToPreloadPages(this);
                ((ViewGroup) findViewById(R.id.preload)).addView(preloadWebView);
                View whiteView = new View(this);
                whiteView.setBackgroundColor(Color.WHITE);
                whiteView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams.MATCH_PARENT));
                ((ViewGroup) findViewById(R.id.preload)).addView(whiteView);
                preloadManager.startPreload(preloadWebView);
            } catch (RuntimeException ex) {
                ExtensionKt.logException(ex);
            }
        }
        FlipboardManager.instance.getUser().syncUserInfo(null);

        FlipboardManager.instance.fetchMetaDataIfNeeded();
        if (EducationUtil.shouldShowEducation()) {
            EducationUtil.showContributorEducation(this);
        }

        AdDisplayingController.instance.loadData();

        StoreKit.instance.addScore(FlipboardManager.instance.getConfig().ScoreAppEnter);

        ExtensionKt.safeRegister(EventBus.getDefault(), this);

        ExtensionKt.putBoolean("key_is_first_enter_circle", true);

        long lastRefreshTime = SharePreferencesUtils.getLong2(this, "key_last_check_notify_setting_time", 0L);
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastRefreshTime;
        // Integer division by 86,400,000 ms counts whole days, so the check runs only after 16 of
        // them: 15.9 days gives 15 and is skipped. With no stored time the default 0 makes the
        // diff the whole epoch time, so the check runs.
        if (diff / (1000 * 60 * 60 * 24) > 15){    //15天弹窗一次
            //检测通知权限状态
            FlipboardUtil.checkNotificationsEnabled(this);
        }

        checkPrivacyProtocol();

        Beta.init(this, FlipboardUtil.isCdnLogEnabled());
    }

    public void checkPrivacyProtocol() {
        // Only the second of the three callbacks acts: it tells the user the privacy policy must
        // be accepted and finishes the activity. The other two return without effect.
        CheckShowPrivacyProtocolManager.instance.check(this, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                FLToast.showMessageToast(MainActivity.this, "需要同意示例应用隐私政策才可继续使用");
                finish();
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes onCreate's shared work. The preload stops, the cached tab icon config is dropped
        // so the next main screen reloads it, pending posts such as the exit-window reset are
        // cancelled, and EventBus stops delivering here.
        PreloadWebPageManager.instance.stopPreload();
        FlipboardManagerKt.configCache.remove("tab_icon_config.json");
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        flipboardManager.getUser().release();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.launchFrom = intent.getStringExtra("launch_from");
        // Makes the new intent the one onResume passes to handleStartTabIntent, so a start-tab
        // request sent to a running activity still applies.
        setIntent(intent);
        handleStartTabIntent(intent);
    }

    @Override
    public boolean onSearchRequested() {
        ActivityUtil.INSTANCE.openSearch(this, null);
        return true;
    }

    /**
     * Defaults are 首页 with the home icon. While tab 0 is current, the HomeFragment's inner pager
     * on item 1 gives 点击刷新, and a home section flipped past page 0 gives 返回顶部 with the top icon,
     * overriding it. On other tabs the defaults come back.
     */
    public void updateHomeTab() {
        // update first tab icon
        int newIcon = R.mipmap.tabbar_home;
        String newName = "首页";
        if (currentTab == 0) {
            FlipboardFragment fragment = tabAdapter.getFragment(0);
            if (fragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) fragment;
                if (homeFragment.getCurrentPagerItem() != 0) {
                    if (homeFragment.getCurrentPagerItem() == 1) {
                        newIcon = R.mipmap.tabbar_home;
                        newName = "点击刷新";
                    }
                }
            }

            if (getHomeSection() != null && getHomeSection().getCurrentPageIndex() > 0) {
                newIcon = R.mipmap.tabbar_home_top;
                newName = "返回顶部";
            }
        }

        // Animations run only on a real change, so repeated calls with the same state leave the
        // tab untouched.
        if (!newName.equals(tabAdapter.getPageTitle(0))) {
            tabAdapter.setTitle(newName);
            slidingTabLayout.animateTextChange(0, newName);
        }
        if (newIcon != tabAdapter.getPageIconResId(0)) {
            tabAdapter.setIcon(newIcon);
            slidingTabLayout.animateIconChange(0, newIcon);
        }
    }

    /**
     * Returns null when the adapter is not built yet or tab 0 is not a HomeFragment.
     */
    public SectionFragment getHomeSection() {
        if (tabAdapter != null) {
            FlipboardFragment ff = tabAdapter.getFragment(0);
            if (ff != null && ff instanceof HomeFragment) {
                return ((HomeFragment) ff).getSectionFragment();
            }
        }

        return null;
    }

    public void refreshHomeSection() {
        SectionFragment section = getHomeSection();
        if (section != null) {
            section.stopFlips();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeHomeTabIconEvent(ChangeHomeTabIconEvent changeHomeTabIconEvent) {
        int newIcon;
        String newName;
        if (changeHomeTabIconEvent.getEnabled()) {
            newIcon = R.mipmap.tabbar_home_top;
            newName = "返回顶部";
        } else {
            newIcon = R.mipmap.tabbar_home;
            newName = "首页";
        }

        if (!newName.equals(tabAdapter.getPageTitle(0))) {
            tabAdapter.setTitle(newName);
            slidingTabLayout.animateTextChange(0, newName);
        }
        if (newIcon != tabAdapter.getPageIconResId(0)) {
            tabAdapter.setIcon(newIcon);
            slidingTabLayout.animateIconChange(0, newIcon);
        }
    }

    private void applyTabIcon(TabIconConfig tabIconConfig) {
        // A null or unavailable config is ignored, leaving the strip's current icons.
        if (tabIconConfig != null && tabIconConfig.isAvailable()) {
            slidingTabLayout.applyTabIconConfig(tabIconConfig);
        }
    }

    public final void loadTabIconConfig() {
        try {

            // The config arrives asynchronously and is applied on the main thread, since
            // applyTabIcon touches the tab strip. Stream errors and errors thrown while
            // subscribing are only printed.
            FlipboardManagerKt.configCache.getTabIconConfig().observeOn(AndroidSchedulers.mainThread()).subscribe((tabIconConfig) -> {
                applyTabIcon(tabIconConfig);
            }, (e) -> {
                e.printStackTrace();
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Only key releases are handled. Directional keys flip the current tab along its axis:
        // right or down flips forward and left or up flips back, depending on whether the flip is
        // vertical.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            FlipTransitionBase flipTransition = tabAdapter.getFragment(pager.getCurrentItem()).getFlipTransition();

            int keyCode = event.getKeyCode();
            if (flipTransition != null) {

                boolean isVerticalFlip = flipTransition.isVertical();
                long elapsed = System.currentTimeMillis() - flipTransition.getLastFlipTime();
                boolean isTooFast = false;
                // A repeated key within 800 ms of the last flip is swallowed: with repeat count 1
                // and 500 ms elapsed, no flip happens, yet true is returned so the event is
                // consumed.
                if (event.getRepeatCount() > 0 && elapsed < 800) {
                    isTooFast = true;
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && !isVerticalFlip || keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isVerticalFlip) {
                    // avoid fast flip by repeating key event
                    if (!isTooFast) {
                        flipTransition.tryFlipNext();
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !isVerticalFlip || keyCode == KeyEvent.KEYCODE_DPAD_UP && isVerticalFlip) {
                    // avoid fast flip by repeating key event
                    if (!isTooFast) {
                        flipTransition.tryFlipPrevious();
                    }
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onResume() {
        // Recreation is requested before super.onResume, and the flag is cleared so one event
        // causes one recreate.
        if (needsRecreate) {
            recreate();
            needsRecreate = false;
        }
        super.onResume();

        // A splash ad loads only when onStop found no active activities and the current activity
        // is not a DetailActivity.
        if (FlipboardManager.instance.currentActivity instanceof DetailActivity) {
            log.infof("INFO", "bypass");
        } else {
            if (!resumeEnabled) {
                runOnUiThread(this::loadSplashAd);
            }
        }
        resumeEnabled = true;

        flipboardManager.getUser().refresh();
        flipboardManager.maybeShowRateMe(this);

        // Runs on every resume; because handleStartTabIntent strips the extra, a start tab is
        // applied once per intent.
        handleStartTabIntent(getIntent());

        // Posting defers the measurement until after layout, when the pager has a real width and
        // height.
        pager.post(new Runnable() {
            public void run() {
                StoryBoardManager.getInstance().setBoxSize(pager.getWidth(), pager.getHeight());
            }
        });

        StoreKit.instance.maybeShowRateMe(this);
        //获取通知数量
        NotificationPushNumNetWorkUtils.instance.fetchNotificationNum();
    }

    /**
     * Gives up after the configured launch timeout. A result reaches scheduleSplashAd on the main
     * thread, and any error, the timeout included, is only printed.
     */
    public final void loadSplashAd() {
        SplashAdManager.instance.requestSplashAd()
                .timeout(FlipboardManager.instance.getConfig().launchOverdueMilliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MainActivity::scheduleSplashAd, MainActivity::logThrowable);
    }

    /**
     * Only a true result schedules anything, 800 ms later on the shared timer.
     */
    public static void scheduleSplashAd(Boolean show) {
        if (show) {
            FlipboardManager.instance.timer.schedule(null, 800);
        }
    }

    public static void logThrowable(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * The value -1 marks a missing value, and the switch is also skipped while the pager is
     * unbound. The extra is removed even when unused, so later resumes do not repeat the switch.
     */
    public final void handleStartTabIntent(Intent intent) {
        if (intent.hasExtra("key_start_tab")) {
            int startTabIndex = intent.getIntExtra("key_start_tab", -1);

            if (pager != null && startTabIndex != -1) {
                pager.setCurrentItem(startTabIndex, true);
            }
        }
        intent.removeExtra("key_start_tab");
    }

    public void onHomeReady() {
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int currentItemIndex = pager.getCurrentItem();
        final FlipboardFragment fragment = tabAdapter.getFragment(currentItemIndex);
        // The current tab's fragment sees the item first; the default handling runs only if the
        // fragment does not consume it.
        return fragment.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * The view's tag must be a ContentDrawerListItem. The topic picker id opens the in-app picker,
     * ids starting with synthetic/fullContentGuide open the content drawer flagged as opened from
     * discovery, and any other id opens the section itself.
     */
    public void onBrickClicked(final View view) {
        final Section section = Section.getSection((ContentDrawerListItem) view.getTag());
        if (section.getSectionId().equals("synthetic/topicPicker")) {
            ActivityUtil.INSTANCE.openInAppPicker(this, true, "search");
        } else if (section.getSectionId().startsWith("synthetic/fullContentGuide")) {
            final Intent intent1 = new Intent(this, ContentDrawerPhoneActivity.class);
            intent1.putExtra("opened_from_discovery", true);
            MainActivity.this.startActivity(intent1);
        } else {
            ActivityUtil.INSTANCE.openSection(this, section, "simple_content_guide");
        }
    }

    @Override
    public String getPageName() {
        // Falls back to tab_unnamed before the pager is bound; afterwards the current tab's tag
        // names the page, as added to the crash breadcrumbs.
        return (pager != null) ? tabAdapter.getTabTag(pager.getCurrentItem()) : "tab_unnamed";
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FlipboardFragment fragment = null;
        int currentTabIndex = pager.getCurrentItem();
        if (currentTabIndex == 0) {
            fragment = tabAdapter.getFragment(currentTabIndex);
        } else if (currentTabIndex == 1) {
            return;
        }

        if (fragment != null) {
            fragment.onActivityResult((requestCode & 0xFFFF), resultCode, data);
        }
    }

    public void onPageboxClick(View v) {
        // Ignored while upgrading and for a null view; otherwise tab 0's fragment must be a
        // SectionFragment for the cast to succeed.
        if (FlipboardManager.instance.isUpgrading()) {
            return;
        }
        if (v != null) {
            SectionFragment fragment = (SectionFragment) tabAdapter.getFragment(0);
            fragment.onPageboxClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        final int currentTabIndex = pager.getCurrentItem();
        if (currentTabIndex == 0) {
            if (exitPending) {
                super.onBackPressed();
            } else {
                exitPending = true;
                Toast.makeText(this, R.string.exit_app_prompt, Toast.LENGTH_SHORT).show();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        } else {
            // User is on a different tab than the first tab and has pressed the back button.
            // First tab should be selected as when the app is started.
            EventBus.getDefault().post(new MainBackEvent(pager.getCurrentItem()));
            pager.setCurrentItem(0, true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (AppStateHelper.getInstance().hasActiveActivities()) {
            resumeEnabled = true;
        } else {
            resumeEnabled = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribeOnBoardingResult(SkipMainPaperEvent event) {
        pager.setCurrentItem(0, true);
        FlipboardFragment ff = tabAdapter.getFragment(0);

        if (ff instanceof SectionFragment) {
            SectionFragment fragment = (SectionFragment) ff;
            fragment.onTopPageRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribeSplashAd(AdSplashResult adSplashResult) {
        adSplashResult.getAd().isVideoAd();

        // An open splash dialog is reused for the new ad and file; otherwise a new one is shown.
        SplashAdDialog dialog = getSplashAdDialog();

        if (dialog == null) {
            showSplashAd(adSplashResult.getAd(), adSplashResult.getFilePath());
        } else {
            dialog.showAdContent(adSplashResult.getAd(), adSplashResult.getFilePath());
        }

    }

    public boolean isSearchEnabled() {
        return false;
    }

    //onResume在此方法之前执行
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkNotifySetting(CheckNotifySettingEvent event) {
        //检测通知权限状态
        FlipboardUtil.checkNotificationsEnabled(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkShowNotificationNumEvent(NotificationNumEvent event) {
        //不显示
    }


    /**
     * 设置我的页面tab点显隐
     */
    public final void setMyDotVisible(final boolean isShow) {
        // Hiding is immediate. Showing waits for the next global layout, when the pager width is
        // known, and the listener removes itself so it runs once. The left margin is 3.6 tab
        // widths: a 1080 px pager with 5 tabs gives 216 px per tab and 777 px.
        if (isShow) {
            v_my_dot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    v_my_dot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int count = pager.getAdapter().getCount();
                    int eachSize = pager.getWidth() / count;
                    v_my_dot.setVisibility(View.VISIBLE);
                    int finalX = (int) (eachSize * 3.6f);
                    ExtensionKt.setLeftMargin(v_my_dot, finalX);
                }
            });
        } else {
            v_my_dot.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecreateMainPage(RecreateMainPageEvent event) {
        needsRecreate = true;
    }

    public boolean usesDialogPanelTransition() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUserStatusEvent(RefreshUserStatusEvent event) {
        // Resets the profile tab label to the profile title whenever user status changes.
        slidingTabLayout.setProfileTabText(getString(R.string.profile_title));
    }


    //点击回到顶部
    public void onBackToTopClicked(View v) {
        // Scrolls only when tab 0 holds a SectionFragment; otherwise the click does nothing.
        FlipboardFragment ff = tabAdapter.getFragment(0);
            if (ff instanceof SectionFragment) {
                ((SectionFragment) ff).scrollToTop();
            }

    }
}
