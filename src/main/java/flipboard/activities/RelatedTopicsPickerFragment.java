/*
 * Runs a first-launch topic picker page with a cloud of topics taken from the manager's pending
 * first-run sections, a search bar that can add topics, and a bottom done button. Touching an
 * empty search bar enters search mode: the cloud's topics are hidden and the done button slides
 * away. Search mode ends through the exit button, back, pausing, a cloud touch or a keyboard close
 * with an empty bar; the cloud then commits its search and the button returns. Done builds
 * selectedFirstRunSections from the pending sections followed by the selected topics, then starts
 * TOCBuilder's first launch, asks for login, or shows a date dialog. Enter and exit usage events
 * are logged until a pause that follows a done press.
 */
package flipboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLSearchEditText;
import flipboard.gui.IconButton;
import flipboard.gui.TopicSearchBar;
import flipboard.gui.firstrun.RelatedTopicsPickerCloud;
import flipboard.model.FirstRunSection;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.FirstLaunchHelper;
import flipboard.util.TOCBuilder;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RelatedTopicsPickerFragment extends FlipboardPageFragment
        implements TopicSearchBar.SearchResultObserver, FlipboardActivity.OnBackPressedListener {

    /**
     * Request code for the login screen started by onClickDone; onActivityResult checks for it.
     */
    private static final int REQUEST_COMBINED_LOGIN = 7737;

    public RelatedTopicsPickerCloud cloud;
    public TopicSearchBar searchBar;
    public ImageView exitSearchButton;
    public IconButton bottomDoneButton;

    /**
     * Filled by the view binder from a dimension resource; the done button slides down this far
     * during search.
     */
    public int bottomBarHeight;
    public String navFrom;

    /**
     * Set by onClickDone and reset on every resume; the exit event reports it as success.
     */
    public boolean doneSelected;
    /**
     * Set by a pause that follows a done press, which stops later enter and exit events; cleared
     * when the login screen returns neither OK nor the 101 result.
     */
    public boolean firstRunCompleted;
    /**
     * True between enterSearchMode and exitSearchMode; it sets which way the done button slides.
     */
    public boolean searchActive = false;

    /**
     * Puts navFrom in the arguments so onCreate can read it back; arguments are kept when the
     * fragment is recreated.
     */
    public static RelatedTopicsPickerFragment newInstance(String navFrom) {
        RelatedTopicsPickerFragment relatedPickerFragment = new RelatedTopicsPickerFragment();
        Bundle arguments = new Bundle(1);
        arguments.putString("argument_nav_from", navFrom);
        relatedPickerFragment.setArguments(arguments);
        return relatedPickerFragment;
    }

    @Override
    public void onResumeFlip(boolean isAdded) {
        super.onResumeFlip(isAdded);
        doneSelected = false;
        // Logs the enter event only until the first run has been completed on this page.
        if (!firstRunCompleted) {
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "related_topics_selector")
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user)
                    .submit();
        }
    }

    @Override
    public void onPauseFlip(boolean isAdded) {
        super.onPauseFlip(isAdded);

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard and leaves search mode, so the page shows its normal state when the
        // user flips back to it.
        inputMethodManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
        exitSearchMode();

        // tap_count is the number of selected topics, number_items the topics shown, and
        // view_count the selections made from search results.
        if (!firstRunCompleted) {
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "related_topics_selector")
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user)
                    .set(UsageEvent.CommonEventData.tap_count, cloud.getSelectedTopics().size())
                    .set(UsageEvent.CommonEventData.number_items, cloud.getShownTopicsCount())
                    .set(UsageEvent.CommonEventData.view_count, cloud.getSearchResultsSelectedCount())
                    .set(UsageEvent.CommonEventData.success, doneSelected ? 1 : 0)
                    .submit();
        }
        // Completion is marked only after the exit event for the done press has been logged, so
        // that last event is still sent.
        if (doneSelected) {
            firstRunCompleted = true;
        }
    }




    /*
     * Helpers
     */



    public final void updateDoneButtonAnimation() {
        // Outside search, the button slides back to offset 0 and becomes visible as the slide
        // starts. During search, it slides down by bottomBarHeight and is set GONE when the slide
        // ends, so it stays on screen while it moves. Each call replaces the animator's earlier
        // listener.
        if (!searchActive) {
            bottomDoneButton.animate()
                    .translationY(0)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            bottomDoneButton.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            bottomDoneButton.animate()
                    .translationY(bottomBarHeight)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bottomDoneButton.setVisibility(View.GONE);
                        }
                    });
        }
    }

    public void enterSearchMode() {
        // Clears the cloud's shown topics before the exit button appears, leaving room for search
        // results.
        cloud.hideAllTopics();
        exitSearchButton.setVisibility(View.VISIBLE);
        searchActive = true;
        updateDoneButtonAnimation();
    }

    public boolean exitSearchMode() {
        // Returns false when views are not bound or search is not active; onBackPressed then lets
        // the back press go on.
        if (cloud == null || !searchActive) {
            return false;
        }
        // Empties the bar first, then has the cloud commit its search state, and only then brings
        // back the done button.
        searchBar.setText("");
        cloud.commitSearch();
        exitSearchButton.setVisibility(View.GONE);
        searchActive = false;
        updateDoneButtonAnimation();
        return true;
    }

    public final void logSearchReceived(long timeSpent, String searchTerm, int numberItems, boolean topResultOffered, int numberCategories, boolean success) {
        UsageEvent.create(UsageEvent.EventAction.receive, UsageEvent.EventCategory.search)
                .set(UsageEvent.CommonEventData.number_items, numberItems)
                .set(UsageEvent.CommonEventData.item_type, "initial_search")
                .set(UsageEvent.CommonEventData.nav_from, "related_topics_selector")
                .set(UsageEvent.CommonEventData.success, success ? 1 : 0)
                .set(UsageEvent.CommonEventData.time_spent, timeSpent)
                .set(UsageEvent.CommonEventData.search_term, searchTerm)
                .set("top_result_offered", topResultOffered ? 1 : 0)
                .set("number_categories", numberCategories)
                .submit();
    }

    public void updateDoneButtonText() {
        // Any selection sets the label to next and none sets it to skip; the animation runs again
        // so the button matches the current search state.
        bottomDoneButton.setText(cloud.getSelectedTopics().size() > 0 ? R.string.next_button : R.string.skip_button);
        updateDoneButtonAnimation();
    }


    /*
     * Callbacks
     */


    public void onClickExitSearch(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
        exitSearchMode();
    }

    public void onClickDone() {
        // Marks success for the exit event logged in onPauseFlip.
        doneSelected = true;
        // LinkedHashSet keeps insertion order and drops any section equal to one already added, as
        // judged by FirstRunSection's equals and hashCode.
        Set<FirstRunSection> sections = new LinkedHashSet<>();
        // Positions number the pending sections first and then continue through the selected
        // topics. For example, with 3 pending sections and 2 topics, the topics get "3" and "4".
        int position = 0;
        for (FirstRunSection section : FlipboardManager.instance.pendingFirstRunSections) {
            section.position = String.valueOf(position);
            sections.add(section);
            position++;
        }
        for (TopicInfo topicInfo : cloud.getSelectedTopics().values()) {
            FirstRunSection section = new FirstRunSection();
            section.title = topicInfo.title;
            section.remoteid = topicInfo.remoteid;
            section.position = String.valueOf(position);
            section.feedType = topicInfo.feedType;
            sections.add(section);
            position++;
        }
        FlipboardManager.instance.selectedFirstRunSections = sections;
        // The flow goes on only when isPastCutoff holds. If pendingRateFlag is set, it shows a
        // progress dialog and starts TOCBuilder at once; otherwise it opens the login screen under
        // REQUEST_COMBINED_LOGIN.
        if (FlipboardApplication.instance.isPastCutoff()) {
            if (FlipboardManager.instance.pendingRateFlag) {
                getFlipboardActivity().progressDialogBuilder().setMessage(R.string.building_your_flipboard).show();
                TOCBuilder.beginFirstLaunch(getFlipboardActivity());
            } else {
                startActivityForResult(ActivityUtil.INSTANCE.createLoginIntent(getFlipboardActivity(), true, null, navFrom), REQUEST_COMBINED_LOGIN);
            }
        } else {
            FirstLaunchHelper.showDateNotSetDialog(getFlipboardActivity());
        }
    }


    /*
     * Fragment Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments bundle that newInstance sets.
        navFrom = getArguments().getString("argument_nav_from");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.related_topics_picker_page, container, false);
        // Binding fills cloud, searchBar, exitSearchButton, bottomDoneButton and bottomBarHeight,
        // which are all used below.
        ButterKnife.bind(this, view);
        cloud.showSections(FlipboardManager.instance.pendingFirstRunSections);
        // Sets the first skip or next label once the cloud holds the pending sections.
        updateDoneButtonText();
        searchBar.setSearchResultObserver(this);
        searchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, @NonNull MotionEvent event) {
                // Only a touch on an empty bar enters search mode; the touch is then passed to the
                // bar's own onTouch.
                if (searchBar.getText().length() == 0) {
                    enterSearchMode();
                }
                return searchBar.onTouch(v, event);
            }
        });
        cloud.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, @NonNull MotionEvent event) {
                // When a finger goes down in the cloud, focus leaves the search bar and the
                // keyboard hides; search mode ends if nothing was typed. Returning false lets the
                // cloud still handle the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    searchBar.clearFocus();
                    // getActivity is null once the fragment is detached, so the keyboard and
                    // search steps are skipped then.
                    if (getActivity() != null) {
                        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                        if (searchBar.getText().length() == 0) {
                            exitSearchMode();
                        }
                    }
                }
                return false;
            }
        });
        searchBar.setKeyBoardCloseListener(new FLSearchEditText.OnKeyBoardCloseListener() {
            @Override
            public void onKeyBoardClose() {
                // Trimmed, so a bar holding only spaces counts as empty when the keyboard closes.
                if (searchBar.getText().toString().trim().length() == 0) {
                    exitSearchMode();
                }
            }
        });
        cloud.setOnSelectedTopicsChangedListener(new RelatedTopicsPickerCloud.OnSelectedTopicsChangedListener() {
            @Override
            public void onSelectedTopicsChanged(@NonNull Map<String, TopicInfo> selectedTopics) {
                updateDoneButtonText();
            }
        });
        cloud.requestFocus();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        FlipboardActivity flipboardActivity = getFlipboardActivity();
        if (flipboardActivity != null) {
            // The back listener is registered only between onStart and onStop, so back presses
            // reach exitSearchMode only in that span.
            flipboardActivity.addOnBackPressedListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        FlipboardActivity flipboardActivity = getFlipboardActivity();
        if (flipboardActivity != null) {
            flipboardActivity.removeOnBackPressedListener(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the keyboard hidden when the window opens and pans the window rather than resizing
        // it when the keyboard shows.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COMBINED_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                // After a successful login, first launch is posted to the main thread unless
                // hasNoFlipboardAccount still reports true.
                if (!FlipboardManager.instance.getUser().hasNoFlipboardAccount()) {
                    FlipboardManager.instance.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            TOCBuilder.beginFirstLaunch(getFlipboardActivity());
                        }
                    });
                }
            } else if (data != null && data.getIntExtra("result", 0) == 101) {
                // A result extra of 101 makes the activity open LoginActivity under request 10612.
                // Any other non-OK return clears firstRunCompleted, so the enter and exit events
                // are logged again.
                getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 10612);
            } else {
                firstRunCompleted = false;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }




    /*
     * Listeners
     */


    @Override
    public void onSearchCleared() {
        // Hides the cloud's topics through runOnMainThread, so the view change runs on the main
        // thread.
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                cloud.hideAllTopics();
            }
        });
    }

    @Override
    public void onSearchError(Throwable e, long startTime) {
        long time = System.currentTimeMillis();
        // Logs a failed search with zero items. Time spent is now minus the search's start time;
        // for example, a start 1.5 s earlier gives 1500 ms.
        logSearchReceived(time - startTime, searchBar.getText().toString(), 0, false, 0, false);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true, which consumes the back press, only when search mode was active and has
        // now been left.
        if (exitSearchMode()) {
            return true;
        }
        return false;
    }
}
