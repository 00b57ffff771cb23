/*
 * Decides whether to show a contributor education sheet, and shows it. shouldShowEducation lets a
 * settings override win first, then requires an overseas build, an account, no earlier viewing, no
 * contributions and a launch count above one. showContributorEducation waits one second, then on
 * the main thread puts a paged education view into the activity's bottom sheet. It logs the first
 * display of each page and swaps the content background until the sheet hides. It also stores the
 * seen flag, so later calls to shouldShowEducation return false unless the override preference is
 * set.
 */
package flipboard.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FeatureToggle;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.PagerIndicatorStrip;
import flipboard.gui.hints.ContributeEducationPagerAdapter;
import flipboard.model.UserStatistics;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.usage.UsageEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class EducationUtil {
    public static boolean hasNoContributions() {
        UserStatistics statistics = FlipboardManager.instance.getUser().getUserStatistics();
        // Missing statistics give false, so a user whose statistics are not loaded is treated as a
        // contributor. Both counts must be zero or less for a true result.
        return statistics != null && statistics.contributed_magazine_count <= 0 && statistics.magazine_contributor_count <= 0;
    }

    public static boolean isFirstLaunch() {
        // 冷启动次数不超过一次
        return FlipboardApplication.instance.getLaunchCount() <= 1;
    }

    /**
     * 是否显示贡献榜的引导页
     */
    public static boolean shouldShowEducation() {
        // The override is checked before the build test, so it forces the sheet even on builds
        // that would otherwise return false at the next check.
        if (FlipboardManager.instance.settingsPrefs.getBoolean("pref_key_always_show_education_screen", false)) {
            return true;
        }
        if (!FeatureToggle.isOverseasBuild()) {
            return false;
        }
        boolean seen = FlipboardManager.instance.settingsPrefs.getBoolean("has_seen_contributor_education", false);
        // All five conditions must hold together. The seen flag tested here is written at the end
        // of showContributorEducation, so the sheet normally appears once.
        if (FlipboardApplication.instance.canShowEducation() && !FlipboardManager.instance.getUser().hasNoFlipboardAccount()
                && !seen && hasNoContributions() && !isFirstLaunch()) {
            return true;
        }
        return false;
    }

    /**
     * 打开贡献榜的引导页
     */
    public static void showContributorEducation(final FlipboardActivity activity) {
        // The one-second timer emits once, and the view work runs in doOnNext after observeOn
        // moves it to the main thread. Both subscribe callbacks do nothing, so any failure inside
        // the setup is dropped silently.
        Observable.timer(1, TimeUnit.SECONDS).compose(BindTransformer.bindActivity(activity)).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The sheet layout is passed as the parent only to build matching layout params.
                // The view is not attached here, because showWithSheetView adds it later.
                final View educationView = activity.getLayoutInflater().inflate(R.layout.education_contributor, activity.bottomSheetLayout, false);
                final ViewPager pager = (ViewPager) educationView.findViewById(R.id.education_viewpager);
                ContributeEducationPagerAdapter adapter = new ContributeEducationPagerAdapter(activity);
                pager.setAdapter(adapter);
                // The pager's height comes from the education_height dimension and replaces
                // whatever height the inflated layout gave it.
                pager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.education_height)));
                final PagerIndicatorStrip indicator = (PagerIndicatorStrip) educationView.findViewById(R.id.education_indicator);
                indicator.setIndicatorCount(adapter.getCount());
                // There is one flag per page, so each page sends its display event at most once
                // per showing, however often the user swipes back to it.
                final boolean[] viewed = new boolean[adapter.getCount()];
                ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int newPosition, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int newPosition) {
                        indicator.setSelectedIndex(newPosition);
                        if (!viewed[newPosition]) {
                            viewed[newPosition] = true;
                            UsageEvent eventLog = UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.general);
                            eventLog.set(UsageEvent.CommonEventData.type, "group_edu");
                            // The page number is the zero-based pager position, so the first page
                            // logs 0.
                            eventLog.set(UsageEvent.CommonEventData.page_num, newPosition);
                            eventLog.submit();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                };
                pager.addOnPageChangeListener(listener);
                //首次显示需要手动执行onPageSelected（）方法，否则不执行
                listener.onPageSelected(0);

                /**
                 * 更换底部视图，弹出引导页
                 */
                activity.bottomSheetLayout.setPeekSheetTranslation(0);
                activity.bottomSheetLayout.showWithSheetView(educationView);
                // The current background is captured before it is replaced, so the sheet listener
                // can put it back.
                final Drawable oldBackground = activity.getContentView().getBackground();
                final ColorDrawable colorDrawable = new ColorDrawable(activity.getResources().getColor(R.color.background_light));
                activity.getContentView().setBackgroundDrawable(colorDrawable);

                /**
                 * 侦听底板状态的改变，隐藏时恢复原背景
                 */
                activity.bottomSheetLayout.addOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
                    @Override
                    public void onSheetStateChanged(BottomSheetLayout.State state) {
                        // sheet or peek view is off-screen
                        if (state == BottomSheetLayout.State.HIDDEN) {
                            activity.getContentView().setBackgroundDrawable(oldBackground);
                            // The listener removes itself after the first HIDDEN state, so later
                            // sheets shown in this activity do not reset the background again.
                            activity.bottomSheetLayout.removeOnSheetStateChangeListener(this);
                        }
                    }
                });
                // The flag is written as soon as the sheet is shown, not when it is dismissed.
                FlipboardManager.instance.settingsPrefs.edit().putBoolean("has_seen_contributor_education", true).apply();
            }
        }).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Do nothing.
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors are ignored.
            }
        });
    }
}
