/*
 * Shows one section inside a single page fragment held in pageFragment. That fragment is a
 * SectionViewFragment or a SectionFragment, depending on the use_new_section_view preference.
 * onCreate picks one of three layouts, then either creates the fragment and adds it under the tag
 * "section", or finds it again by that tag after a restore; switchFragment can later replace it.
 * Clicks, menu items, activity results and item selections are passed on to that fragment, with
 * instanceof checks choosing between its two types. onDestroy removes the back listener and any
 * title observer registered for the hidden-header layout.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import flipboard.app.ActivityLifecycleMonitor;
import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlippingBitmap;
import flipboard.cn.R;
import flipboard.gui.FollowButton;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.discovery.SectionSearchFragment;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionHeaderView;
import flipboard.gui.section.SectionViewFragment;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Callback;
import flipboard.util.ExtensionKt;
import flipboard.util.share.SocialHelper;

/**
 * An activity that shows a single section.
 */
public class SectionActivity extends FeedActivity {
    /**
     * Set in onCreate or switchFragment. The forwarding methods treat anything that is not a
     * SectionFragment as a SectionViewFragment, the only other type created here.
     */
    public FlipboardPageFragment pageFragment;
    public boolean giftShown;
    /**
     * Holds the section the title observer was added to, so onDestroy removes it from that same
     * section.
     */
    private Section titleObserverSection;
    private Observer<Section, Section.Message, Object> titleObserver;

    /**
     * Consumes back only when this is the last tracked activity, finishing through finishActivity.
     * Otherwise it returns false and default back handling runs.
     */
    public OnBackPressedListener backPressedListener = new OnBackPressedListener() {
        @Override
        public boolean onBackPressed() {
            if (ActivityLifecycleMonitor.instance.getActivityCount() == 1) {
                finishActivity();
                return true;
            }
            return false;
        }
    };

    /**
     * Prefers the id of the section the fragment currently shows. It falls back to the superclass
     * when there is no fragment or the fragment has no section.
     */
    @Override
    public String getSectionRemoteId() {
        Section pageSection = null;
        if (pageFragment != null) {
            if (pageFragment instanceof SectionFragment) {
                pageSection = ((SectionFragment) pageFragment).getSection();
            } else {
                pageSection = ((SectionViewFragment) pageFragment).getSection();
            }
        }
        if (pageSection != null) {
            return pageSection.getRemoteId();
        }
        return super.getSectionRemoteId();
    }

    public void refreshLayout() {
        if (pageFragment instanceof SectionFragment) {
            ((SectionFragment) pageFragment).refreshSectionFromMenu();
        }
    }

    public void refreshContent() {
        if (pageFragment != null) {
            if (pageFragment instanceof SectionFragment) {
                ((SectionFragment) pageFragment).setupAudioObserver();
            } else {
                ((SectionViewFragment) pageFragment).refresh();
            }
        }
    }

    public boolean isFlipEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A finishing or recreating activity still has to call super.onCreate. It passes null so
        // no saved fragments are restored, and it skips all setup.
        if (isFinishing() || recreating) {
            super.onCreate(null);
            return;
        }

        super.onCreate(savedInstanceState);

        addBackPressedListener(backPressedListener);

        final Intent intent = getIntent();

        useDefaultToolbar = true;

        boolean hideChrome = intent.getBooleanExtra("extra.hide.header", false);
        // First launch without an account uses the section view layout, and hasGiftOffer then also
        // hides the title bar.
        if (FlipboardManager.instance.isFirstLaunch() && FlipboardManager.instance.getUser().hasNoFlipboardAccount()) {
            setContentView(R.layout.section_activity_view);
            ButterKnife.bind(this);
            if (FlipboardManager.instance.hasGiftOffer()) {
                showTitleBar = false;
            }
        } else if (hideChrome) {
            setContentView(R.layout.fragment_container_larger_screen);
            SectionHeaderView headerView = findViewById(R.id.section_header_view);
            final FLToolbar toolbar = (FLToolbar) LayoutInflater.from(this).inflate(R.layout.toolbar_section_activity_large_screen, headerView, false);
            headerView.setToolbar(toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.text_black));
            if (section != null) {
                toolbar.setTitle(section.getTitle());
                titleObserverSection = section;
                titleObserver = new Observer<Section, Section.Message, Object>() {
                    @Override
                    public void onChanged(Section section, Section.Message message, Object o) {
                        // The title update is posted to the UI thread because it changes a view.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toolbar.setTitle(SectionActivity.this.section.getTitle());
                            }
                        });
                    }
                };
                section.addObserver(titleObserver);
                toolbar.setNavigationFlags(true, false);

                FollowButton followButton = toolbar.getFollowButton();
                if (followButton != null) {
                    FeedSectionLink link = new FeedSectionLink(section, section.getFeedType());
                    followButton.setSectionLink(link);

                    // Sets a 32 dp margin on the follow button through the extension helper.
                    ExtensionKt.setMarginDp(followButton, 32);
                }
            }
        } else {
            setContentView(R.layout.fragment_container);
        }
        // The fragment manager restores fragments added earlier, so a new fragment is created only
        // when there is no saved state. Otherwise the restored one is looked up by its "section"
        // tag.
        if (savedInstanceState == null) {
            String sid = intent.getStringExtra("sid");
            String source = intent.getStringExtra("source");
            String usageIdOverride = intent.getStringExtra("extra.uid.override");

            SharedPreferences prefs = FlipboardManager.instance.sharedPreferences;
            boolean shouldUseNewSectionView = prefs.getBoolean("use_new_section_view", false);
            if (shouldUseNewSectionView) {
                pageFragment = SectionViewFragment.Companion.newInstance(sid, source, true);
            } else {
                // -1 is passed when the intent carries no initial page index.
                int initialPageIndex = intent.getIntExtra("extra_initial_page_index", -1);
                boolean launchedFromSamsung = intent.getBooleanExtra("extra_launched_from_samsung", false);
                boolean launchedBySStream = intent.getBooleanExtra("launched_by_sstream", false);
                pageFragment = SectionFragment.newInstance(sid, launchedFromSamsung, launchedBySStream, initialPageIndex, "section_detail", usageIdOverride, hideChrome, false, false);
            }

            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, pageFragment, "section").commit();
        } else {
            pageFragment = (FlipboardPageFragment) getSupportFragmentManager().findFragmentByTag("section");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeBackPressedListener(backPressedListener);
        if (titleObserverSection != null && titleObserver != null) {
            titleObserverSection.removeObserver(titleObserver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment gets the item first. The superclass is still called when the fragment
        // declines, but its return value is ignored and the fragment's result is returned.
        boolean result = pageFragment.onOptionsItemSelected(item);
        if (!result) {
            super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Offers one debug entry; tapping it opens DebugLayoutActivity. The method always reports
     * true.
     */
    public boolean showDebugOptions() {
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitle("Section debug options");
        dialog.setCharSequenceItems(new String[]{"Show possible layouts"});
        dialog.setResponse(new FLDialogAdapter() {
            @Override
            public void onItemClicked(DialogFragment dialog, int index) {
                SectionActivity.this.startActivity(new Intent(SectionActivity.this, DebugLayoutActivity.class));
            }
        });
        dialog.show(getSupportFragmentManager(), "section_debug");
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pageFragment != null) {
            // Keeps only the low 16 bits of the request code, so 0x10005 arrives at the fragment
            // as 5.
            pageFragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
        }
    }

    public void onBackToTopClicked(View v) {
        if (pageFragment != null && v != null) {
            if (pageFragment instanceof SectionFragment) {
                // Only a SectionFragment reacts to this click, through onPageReady.
                pageFragment.onPageReady();
            }
        }
    }

    public void onComposeClicked(final View v) {
        Intent intent = new Intent(this, ComposeActivity.class);
        if (section != null) {
            intent.putExtra("extra_section_id", section.getRemoteId());
        }
        startActivity(intent);
    }

    public void onAudioControlClicked(final View v) {
        Intent intent = new Intent(this, AudioPlayerActivity.class);
        startActivity(intent);
    }

    public void onPageboxClick(View pagebox) {
        // Pagebox clicks are ignored while touch tracking is active.
        if (FlipboardManager.instance.isTouchTracking()) {
            return;
        }

        if (pagebox != null) {
            if (pageFragment instanceof SectionFragment) {
                ((SectionFragment) pageFragment).onPageboxClick(pagebox);
            } else {
                ((SectionViewFragment) pageFragment).onPageboxClick(pagebox);
            }
        }
    }

    @Override
    public void onPause() {
        // Logs the cover exit with success 1 if giftShown was set since the last onResume and 0
        // otherwise. onResume resets the flag and logs the matching enter event.
        if (FlipboardManager.instance.hasGiftOffer()) {
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "cover")
                    .set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.gift)
                    .set(UsageEvent.CommonEventData.success, giftShown ? 1 : 0).submit();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        giftShown = false;
        if (FlipboardManager.instance.hasGiftOffer()) {
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "cover")
                    .set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.gift).submit();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Orientation-locked devices open the separate search screen and magazines get an in-place
        // search fragment. Any other case falls back to the default search.
        if (FlipboardApplication.instance.isOrientationLocked()) {
            startActivity(new Intent(this, SearchTabletActivity.class));
            return true;
        } else if (section != null && section.isMagazine()) {
            showSearchFragment();
            return true;
        }
        return super.onSearchRequested();
    }

    public void showSearchFragment() {
        // The search fragment is added only when trackRunnables is set; otherwise nothing is
        // shown.
        if (FlipboardManager.instance.trackRunnables) {
            SectionSearchFragment fragment = SectionSearchFragment.newInstance(section);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    public void onSectionButton(final View v) {
        // Expects the clicked view's tag to hold the FeedItem to open.
        SocialHelper.openItemDetail((FeedItem) v.getTag(), this, "item-album");
    }

    public void onShareClicked(View v) {
        // Sharing needs both a FeedItem tag and a current section; otherwise the click does
        // nothing.
        if (v.getTag() != null && v.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) v.getTag();
            if (section != null) {
                SocialHelper.showShareSheet(this, item, section, "layout", null);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle b = getIntent().getExtras();
        // After 300 ms every other open SectionActivity is finished and this one stays. Removing
        // the extra afterwards keeps a later onStart from doing it again.
        if (b.getBoolean("should_finish_other_section_activites")) {
            // finish the other section activities after a short delay
            FlipboardManager.instance.postToMainDelayed(300L, new Runnable() {
                @Override
                public void run() {
                    FlipboardActivity.forEachActivity(SectionActivity.class, new Callback<SectionActivity>() {
                        @Override
                        public void call(SectionActivity activity) {
                            if (activity != SectionActivity.this) {
                                activity.finish();
                            }
                        }
                    });
                    getIntent().removeExtra("should_finish_other_section_activites");
                }
            });
        }
    }

    @Override
    public void onItemSelected(FeedItem item) {
        super.onItemSelected(item);
        // After the superclass handles the selection, the cover of whichever fragment type is
        // shown is refreshed.
        if (pageFragment instanceof SectionFragment) {
            ((SectionFragment) pageFragment).refreshSectionCover();
        } else {
            ((SectionViewFragment) pageFragment).refreshSectionCover();
        }
    }

    @Override
    public String getPageName() {
        return "section";
    }

    public int getInitialPageIndex() {
        return 0;
    }

    @Override
    public FlippingBitmap getFlippingBitmap() {
        // Only a SectionFragment supplies a cover bitmap; otherwise the superclass decides.
        if (pageFragment instanceof SectionFragment) {
            return ((SectionFragment) pageFragment).getCoverBitmap();
        }
        return super.getFlippingBitmap();
    }

    /**
     * Reads the same preference as onCreate but replaces the current fragment. A SectionFragment
     * here starts at page 0, with no usage id override and hideChrome false.
     */
    public void switchFragment(String sectionId, String source) {
        SharedPreferences prefs = FlipboardManager.instance.sharedPreferences;
        boolean shouldUseNewSectionView = prefs.getBoolean("use_new_section_view", false);
        if (shouldUseNewSectionView) {
            pageFragment = SectionViewFragment.Companion.newInstance(sectionId, source, true);
        } else {
            pageFragment = SectionFragment.newInstance(sectionId, false, false, 0, source, null, false, false, false);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, pageFragment, "section").commit();
    }

    public void onRecreate() {
        // Rebuilds the fragment for the section currently shown, with "recreate" as the source.
        switchFragment(getSectionRemoteId(), "recreate");
    }
}
