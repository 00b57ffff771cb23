/*
 * Shows a topic cloud where the user picks topics, either during first launch or from inside the
 * app, and turns the picks into sections when done is tapped. onCreateView inflates the page with
 * one of two bottom bars, binds the views and hooks up listeners. Selection changes redraw the
 * bottom bar, and touches on the search bar or cloud enter or leave search mode. The searchActive
 * flag is shared by the search-mode methods and the bottom bar, which hides while searching. On
 * done, first launch stores the sections and moves on to sign-in or building, whose result comes
 * back through onActivityResult; the in-app path adds the sections to the user and finishes the
 * activity. onResumeFlip and onPauseFlip log enter and exit usage events until done has been
 * pressed.
 */
package flipboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.abtest.testcase.FirstLaunchTest;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLSearchEditText;
import flipboard.gui.FLToast;
import flipboard.gui.IconButton;
import flipboard.gui.TopicSearchBar;
import flipboard.gui.firstrun.TopicMagazinePickerCloud;
import flipboard.model.FirstRunSection;
import flipboard.model.GiftOfFlipboardObject;
import flipboard.model.Magazine;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.util.ActivityUtil;
import flipboard.util.FirstLaunchHelper;
import flipboard.util.TOCBuilder;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TopicMagazinePickerFragment extends FlipboardPageFragment implements TopicSearchBar.SearchResultObserver, FlipboardActivity.OnBackPressedListener {
    /**
     * Filled by the view binder: null before onCreateView binds them and after unbinding.
     */
    public TopicMagazinePickerCloud cloud;
    public TopicSearchBar searchBar;
    public ImageView exitSearchButton;

    public View bottomBarContainer;
    public TextView bottomTextView;
    public IconButton bottomDoneButton;
    @Nullable
    public ProgressBar bottomProgressBar;

    /**
     * Pixel distance, read from a dimension resource at bind time, by which the bottom bar slides
     * down to hide.
     */
    public int bottomBarHeight;

    /**
     * Number of sections already passed to the user on the in-app path. It is compared with the
     * set size to flag the final addSection call.
     */
    public int sectionsAdded;
    public String navFrom;
    /**
     * Number of picks needed before done proceeds: 0 in app, otherwise the config's
     * MinimumTopicPickerCount.
     */
    public int minimumTopicCount;
    public boolean inAppPicker;
    /**
     * Once true, onResumeFlip and onPauseFlip stop logging. It becomes true on a pause after done
     * was pressed, and goes back to false when sign-in returns without success or the 101 result.
     */
    public boolean usageRecorded;
    /**
     * Cleared on each resume and set by a done tap that meets the minimum. It marks whether the
     * current visit ended through done and supplies the exit event's success value.
     */
    public boolean donePressed;

    // the magazine selector is not enabled
    public boolean showMagazines = false;
    /**
     * True while the search bar is in use. It hides the bottom bar and decides whether
     * exitSearchMode does anything.
     */
    public boolean searchActive = false;

    /**
     * Both values go into the arguments bundle, which Android keeps across fragment re-creation.
     * onCreate reads them back by the same keys, so the fragment must be built here or
     * getArguments returns null and onCreate fails.
     */
    public static TopicMagazinePickerFragment newInstance(boolean isInApp, String navFrom) {
        TopicMagazinePickerFragment fragment = new TopicMagazinePickerFragment();
        Bundle args = new Bundle(2);
        args.putString("argument_nav_from", navFrom);
        args.putBoolean("argument_is_inapp_picker", isInApp);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Pan the window instead of resizing it and keep the keyboard hidden at first
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        navFrom = args.getString("argument_nav_from");
        inAppPicker = args.getBoolean("argument_is_inapp_picker");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching so the page becomes the returned root. The bottom bar below
        // is then attached into that root.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.topic_magazine_picker_page, container, false);
        // The first-launch variant is the layout that updateBottomBar casts to a ViewSwitcher and
        // searches for an optional progress bar.
        inflater.inflate(inAppPicker ? R.layout.topic_magazine_picker_bottom_bar_in_app : R.layout.topic_magazine_picker_bottom_bar, root);
        // Binding must follow both inflations, because every bound id, including the bottom bar's,
        // has to be present in root.
        ButterKnife.bind(this, root);

        // get user pre-selected topics if any.
        List<TopicInfo> selectedTopics = null;
        // When a gift offer exists, its topics are passed to the cloud as pre-selections;
        // otherwise null is passed.
        GiftOfFlipboardObject giftOfFlipboard = FlipboardManager.instance.giftOffer;
        if (giftOfFlipboard != null) {
            selectedTopics = giftOfFlipboard.getTopicsFromTocSections();
        }

        // load cloud data
        cloud.loadPicker(inAppPicker, showMagazines, selectedTopics);

        // set up bottom bar
        bottomDoneButton.setOnClickListener(doneClickListener);

        // Must be set before updateBottomBar, which reads it for the switcher child and the
        // progress target.
        minimumTopicCount = inAppPicker ? 0 : FlipboardManager.instance.getConfigSetting().MinimumTopicPickerCount;
        updateBottomBar();

        searchBar.setSearchResultObserver(this);
        searchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // enter search mode if nothing has been typed yet
                if (searchBar.getText().length() == 0) {
                    enterSearchMode();
                }
                // The search bar's own handling result is returned, so it still receives the touch
                // after search mode is entered.
                return searchBar.onTouch(v, event);
            }
        });
        cloud.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // we tapped slightly off the cloud but might have hit nothing,
                    // so close keyboard and exit search mode
                    searchBar.clearFocus();
                    Activity activity = getActivity();
                    if (activity != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                        if (searchBar.getText().length() == 0) {
                            exitSearchMode();
                        }
                    }
                }
                // we pass the touch through to the topic cloud for selection
                return false;
            }
        });

        searchBar.setKeyBoardCloseListener(new FLSearchEditText.OnKeyBoardCloseListener() {
            @Override
            public void onKeyBoardClose() {
                // Whitespace-only text counts as empty here, unlike the touch handlers, which test
                // the raw length.
                if (searchBar.getText().toString().trim().length() == 0) {
                    exitSearchMode();
                }
            }
        });

        // Each pick or unpick redraws the bottom bar's text, button state and visibility.
        cloud.setOnSelectedTopicsChangedListener(new TopicMagazinePickerCloud.OnSelectedTopicsChangedListener() {
            @Override
            public void onSelectedTopicsChanged(@NonNull Map<String, TopicInfo> selectedTopics) {
                updateBottomBar();
            }
        });

        exitSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click to Tracker before handling it.
                Tracker.onClick(v);
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                exitSearchMode();
            }
        });

        cloud.requestFocus();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        FlipboardActivity activity = getFlipboardActivity();
        // Registered only between onStart and onStop, so back presses reach exitSearchMode only in
        // that span.
        if (activity != null) {
            activity.addOnBackPressedListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        FlipboardActivity activity = getFlipboardActivity();
        if (activity != null) {
            activity.removeOnBackPressedListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7737 is the request code used by both sign-in paths in the done handler. On success
        // first launch starts once the user is ready, or at once if already ready.
        if (requestCode == 7737) {
            if (resultCode == Activity.RESULT_OK) {
                // If the user is not ready yet, building is deferred through runWhenReady rather
                // than started at once.
                if (!FlipboardManager.instance.getUser().isReady()) {
                    FlipboardManager.instance.runWhenReady(new Runnable() {
                        @Override
                        public void run() {
                            TOCBuilder.beginFirstLaunch(getFlipboardActivity());
                        }
                    });
                } else {
                    TOCBuilder.beginFirstLaunch(getFlipboardActivity());
                }
            } else if (data != null && data.getIntExtra("result", 0) == 101) {
                getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 10612);
            } else {
                // Any other outcome clears usageRecorded, so enter and exit events are logged
                // again on the next resume and pause.
                usageRecorded = false;
            }
        }
        // Every request code is passed on to the superclass after handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResumeFlip(boolean hadFocus) {
        super.onResumeFlip(hadFocus);
        // Each visit starts as not done, so a pause without a successful done tap logs success 0.
        this.donePressed = false;
        if (!usageRecorded) {
            // existing_user in app, gift when a gift offer exists, otherwise new_user. onPauseFlip
            // makes the same choice.
            UsageEvent.MethodEventData methodValue =
                    inAppPicker ? UsageEvent.MethodEventData.existing_user :
                    FlipboardManager.instance.hasGiftOffer() ? UsageEvent.MethodEventData.gift :
                    UsageEvent.MethodEventData.new_user;
            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                    .set(CommonEventData.type, "category_selector")
                    .set(CommonEventData.nav_from, navFrom)
                    .set(CommonEventData.method, methodValue);
            event.submit();
            // The magazine event is sent only when the magazine selector is shown.
            if (showMagazines) {
                UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                        .set(CommonEventData.type, "magazine_selector")
                        .set(CommonEventData.nav_from, navFrom)
                        .set(CommonEventData.method, methodValue)
                        .submit();
            }
        }
    }

    @Override
    public void onPauseFlip(boolean hadFocus) {
        super.onPauseFlip(hadFocus);
        // close keyboard and exit search mode
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
        // Search mode is left before the counts are logged, and that pins any search selections
        // first, so the search-pick count is then zero.
        exitSearchMode();

        if (!usageRecorded) {
            UsageEvent.MethodEventData methodValue =
                    inAppPicker ? UsageEvent.MethodEventData.existing_user :
                    FlipboardManager.instance.hasGiftOffer() ? UsageEvent.MethodEventData.gift :
                    UsageEvent.MethodEventData.new_user;
            // tap_count is the number of selected topics and number_items is the number of topics
            // the cloud shows. Example: done tapped with 4 picked logs tap_count 4 and success 1.
            int success = donePressed ? 1 : 0;
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(CommonEventData.type, "category_selector")
                    .set(CommonEventData.nav_from, navFrom)
                    .set(CommonEventData.method, methodValue)
                    .set(CommonEventData.tap_count, cloud.getSelectedTopics().size())
                    .set(CommonEventData.number_items, cloud.getShownTopicsCount())
                    .set(CommonEventData.view_count, cloud.getSearchResultsSelectedCount())
                    .set(CommonEventData.success, success)
                    .submit();
            if (showMagazines) {
                UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                        .set(CommonEventData.type, "magazine_selector")
                        .set(CommonEventData.nav_from, navFrom)
                        .set(CommonEventData.method, methodValue)
                        .set(CommonEventData.tap_count, cloud.getSelectedMagazines().size())
                        .set(CommonEventData.number_items, cloud.getShownMagazinesCount())
                        .set(CommonEventData.success, success)
                        .submit();
            }
        }

        // stop logging the picker events once done has been tapped
        if (donePressed) {
            usageRecorded = true;
        }
    }

    public final void updateBottomBarVisibility() {
        // The bar shows only outside search and, in first launch, once a topic is picked; the
        // in-app bar stays up even with none. Example: first launch with 0 picked hides it, and 1
        // picked shows it.
        boolean shouldShow = !searchActive && (inAppPicker || cloud.getSelectedTopics().size() > 0);
        if (shouldShow) {
            // VISIBLE is set at the start of the slide-up so the bar is seen moving in. Hiding
            // slides it down by bottomBarHeight and sets GONE only when that slide ends.
            bottomBarContainer.animate().translationY(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    bottomBarContainer.setVisibility(View.VISIBLE);
                }
            });
        } else {
            bottomBarContainer.animate().translationY(bottomBarHeight).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomBarContainer.setVisibility(View.GONE);
                }
            });
        }
    }

    public void updateBottomBar() {
        Resources res = getResources();
        // This count drives the text, the switcher child and the progress.
        int selectedCount = cloud.getSelectedTopics().size();

        // Bottom text.
        String text;
        int target;
        if (inAppPicker) {
            target = 0; // no minimumTopicCount
            switch (selectedCount) {
                case 0:
                    text = res.getString(R.string.follow_some_topics);
                    break;

                default:
                    text = Format.format(res.getString(R.string.following_n_topics), selectedCount);
                    break;
            }
        } else {
            target = minimumTopicCount;
            // First-launch text: 0 and 1 share the first encouragement, 2 to 4 each have their
            // own, and 5 or more show the formatted count.
            switch (selectedCount) {
                case 0:
                case 1:
                    text = res.getString(R.string.first_launch_pick_topics_encouragement_1);
                    break;
                case 2:
                    text = res.getString(R.string.first_launch_pick_topics_encouragement_2);
                    break;
                case 3:
                    text = res.getString(R.string.first_launch_pick_topics_encouragement_3);
                    break;
                case 4:
                    text = res.getString(R.string.first_launch_pick_topics_encouragement_4);
                    break;
                default:
                    text = Format.format(res.getString(R.string.following_n_topics), selectedCount);
                    break;
            }
        }
        bottomTextView.setText(text);

        // Bottom button.
        if (!inAppPicker) {
            ((ViewSwitcher)bottomBarContainer).setDisplayedChild(selectedCount < minimumTopicCount ? 0 : 1);
            if (bottomProgressBar != null) {
                int max = bottomProgressBar.getMax();
                // Multiplying before dividing keeps integer division from truncating to zero.
                // Example: max 100, target 5, 2 picked gives 100*2/5 = 40. A target of 0 fills the
                // bar.
                int progress = target > 0 ? max * selectedCount / target : max;
                bottomProgressBar.setProgress(progress);
            }
        }
        // Always ends by re-evaluating visibility, which depends on the same count and
        // searchActive.
        updateBottomBarVisibility();
    }

    public View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(@NonNull View v) {
            Tracker.onClick(v);
            Collection<TopicInfo> selectedTopics = cloud.getSelectedTopics().values();
            Collection<Magazine> selectedMagazines = cloud.getSelectedMagazines().values();
            // Example: minimum 3 with 1 picked gives remaining 2 and the plural toast; remaining 1
            // uses the singular string. In app the minimum is 0, so remaining is never positive.
            int remaining = minimumTopicCount - selectedTopics.size();
            if (remaining > 0) {
                if (!inAppPicker) {
                    String text;
                    if (remaining == 1) {
                        text = getResources().getString(R.string.follow_1_more_topic);
                    } else {
                        text = Format.format(getResources().getString(R.string.follow_n_more_topics), remaining);
                    }

                    FLToast.showMessageToast(getFlipboardActivity(), text);
                }
            } else {
                // Set before any navigation, so the next pause logs success 1 and then stops usage
                // logging.
                donePressed = true;
                // Show visual feedback.
                int stringResId = inAppPicker ? R.string.following_topics :
                            FlipboardManager.instance.pendingRateFlag ? R.string.building_your_flipboard : 0;
                // An id of 0 means no dialog, which is the case for first launch without
                // pendingRateFlag.
                if (stringResId != 0) {
                    FlipboardActivity activity = getFlipboardActivity();
                    activity.progressDialogBuilder().setMessage(stringResId).show();
                }

                // Convert to FirstRunSections.
                final Set<FirstRunSection> selectedSections = new HashSet<>();
                // Positions run across both loops and are stored as strings. With 2 topics and 1
                // magazine, the topics get "0" and "1" and the magazine gets "2".
                int sectionPos = 0;
                for (TopicInfo topic : selectedTopics) {
                    FirstRunSection section = new FirstRunSection();
                    section.title = topic.title;
                    section.remoteid = topic.remoteid;
                    section.position = String.valueOf(sectionPos++);
                    section.feedType = topic.feedType;
                    selectedSections.add(section);
                }
                for (Magazine magazine : selectedMagazines) {
                    FirstRunSection section = new FirstRunSection();
                    section.title = magazine.title;
                    section.remoteid = magazine.remoteid;
                    section.position = String.valueOf(sectionPos++);
                    section.feedType = "magazine";
                    selectedSections.add(section);
                }
                // Build Flipboard.
                if (!inAppPicker) {
                    // Stored on the manager for the building step, which starts here or after
                    // sign-in returns to onActivityResult.
                    FlipboardManager.instance.selectedFirstRunSections = selectedSections;

                    FlipboardActivity activity = getFlipboardActivity();
                    // Checks run in order: before the cutoff only the date dialog is shown; with
                    // pendingRateFlag building starts at once; otherwise sign-in is requested with
                    // code 7737.
                    if (!FlipboardApplication.instance.isPastCutoff()) {
                        FirstLaunchHelper.showDateNotSetDialog(activity);
                    } else if (FlipboardManager.instance.pendingRateFlag) {
                        TOCBuilder.beginFirstLaunch(activity);
                    } else {
                        if (FirstLaunchTest.hasNewSignInDesign()) {
                            ActivityUtil.INSTANCE.startAccountSelectionForResult(getActivity(), false, 7737);
                        } else {
                            Intent intent = ActivityUtil.INSTANCE.createLoginIntent(activity, true, null, navFrom);
                            startActivityForResult(intent, 7737);
                        }
                    }
                } else {
                    // add sections directly and exit
                    Observable.from(new User[]{FlipboardManager.instance.getUser()})
                            .subscribeOn(Schedulers.io())
                            .doOnNext(new Action1<User>() {
                                @Override
                                public void call(User user) {
                                    for (FirstRunSection section : selectedSections) {
                                        // The flag is true only for the final section. Counting
                                        // from zero with three sections, it is passed true when
                                        // sectionsAdded is 2.
                                        user.addSection(new Section(section, section.title), true, sectionsAdded == selectedSections.size() - 1, "topic_picker");
                                        sectionsAdded++;
                                    }
                                }
                            }).observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }).subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
                }
            }
        }
    };

    public void enterSearchMode() {
        // searchActive is set before the visibility update so the bottom bar slides away while
        // searching.
        cloud.refresh();
        exitSearchButton.setVisibility(View.VISIBLE);
        searchActive = true;
        updateBottomBarVisibility();
    }

    /**
     * Returns true only when it actually left search mode. It does nothing when the cloud is not
     * bound or no search is active.
     */
    public boolean exitSearchMode() {
        if (cloud != null && searchActive) {
            // Clearing the text keeps the empty-text checks in the touch and keyboard handlers
            // true after leaving search mode.
            searchBar.setText("");
            // Leaving search keeps every pick: those made in search results are pinned to the
            // top of the original list, which is shown again.
            cloud.pickerList.resetToOriginalList();
            exitSearchButton.setVisibility(View.GONE);
            searchActive = false;
            updateBottomBarVisibility();
            return true;
        }
        return false;
    }

    @Override
    public void onSearchCleared() {
        // refresh the cloud on the main thread
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                cloud.refresh();
            }
        });
    }

    @Override
    public void onSearchError(final Throwable error, final long searchStartTime) {
        // Elapsed time is now minus the search start. A failed search is logged with zero items,
        // no top result, zero categories and success 0.
        logInitialSearch(System.currentTimeMillis() - searchStartTime, searchBar.getText().toString(), 0, false, 0, false);
    }

    /**
     * Logs one receive search event for an initial search from the topic picker. Booleans are
     * recorded as 1 or 0.
     */
    public final void logInitialSearch(final long queryTime,
            final String queryText, final int totalItems,
            final boolean topResultOffered, final int numberCategories,
            final boolean success) {
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.receive, UsageEvent.EventCategory.search);
        event.set(CommonEventData.number_items, totalItems);
        event.set(CommonEventData.item_type, "initial_search");
        event.set(CommonEventData.nav_from, "topic_picker");
        event.set(CommonEventData.success, success ? 1 : 0);
        event.set(CommonEventData.time_spent, queryTime);
        event.set(CommonEventData.search_term, queryText);
        event.set("top_result_offered", topResultOffered ? 1 : 0);
        event.set("number_categories", numberCategories);
        event.submit();
    }

    @Override
    public boolean onBackPressed() {
        // True means search mode was left and the press was handled; false when no search was
        // active.
        return exitSearchMode();
    }
}
