/*
 * Shows a first-launch list of magazine rows the user taps to select, then hands the selection on
 * as first-run sections. onCreateView binds the views, installs an adapter over the shared rows
 * list and calls loadMagazines, which adds a header, an optional publisher row and then,
 * asynchronously, one row per selected topic plus a footer. Tile taps toggle entries in
 * selectedMagazines and refresh the bottom bar; onClickNext turns the selection into sections
 * appended to the manager's shared list and starts either the table-of-contents build or a login
 * whose result returns through onActivityResult. Flip resume and pause log enter and exit usage
 * events until a Next followed by a pause marks the magazines submitted.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.IconButton;
import flipboard.gui.firstrun.PickerList;
import flipboard.gui.firstrun.TopicPickerMagazineRow;
import flipboard.gui.firstrun.TopicPickerMagazineTile;
import flipboard.model.FirstLaunchPublisherMagazines;
import flipboard.model.FirstRunSection;
import flipboard.model.Magazine;
import flipboard.model.flapresponse.RecommendedMagazinesResponse;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.RecycleBin;
import flipboard.toolbox.rx.SubscriberAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.FirstLaunchHelper;
import flipboard.util.TOCBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Magazine picker view, which allows the user to select magazines to follow.
 */
public class MagazinePickerFragment extends FlipboardPageFragment {

    private static final String ARGUMENT_NAV_FROM = "argument_nav_from";

    public RecyclerView pickerRecyclerView;
    public RecyclerView.Adapter adapter;

    public TextView bottomTextView;
    public IconButton nextButton;

    /**
     * Read from the fragment arguments in onCreate and reported as nav_from in usage events and
     * the login intent.
     */
    public String navFrom;
    /**
     * Once true, the enter and exit events stop; onActivityResult can reset it when login is
     * abandoned.
     */
    public boolean magazinesSubmitted;
    public boolean nextClicked;

    /**
     * Backs the adapter directly: list index equals adapter position, so every add must be
     * followed by a matching notify call.
     */
    public final List<PickerList.ItemRow> rows = new ArrayList<>();
    /**
     * Keyed by remoteid, so tapping the same magazine in two different rows toggles a single
     * entry.
     */
    public final Map<String, Magazine> selectedMagazines = new HashMap<>();
    /**
     * A set, so rebinding a recycled row does not count its magazines twice in the exit event's
     * number_items.
     */
    public final Set<String> seenMagazineIds = new HashSet<>();
    /**
     * One bin shared by every magazine row, handed to each row in MagazineRowViewHolder.bind.
     */
    public RecycleBin<String> recycleBin = new RecycleBin<>(1, 25);
    /**
     * Sections this fragment appended on the last Next, remembered so a later Next can take them
     * out first.
     */
    private Set<FirstRunSection> addedFirstRunSections = new HashSet<>();

    public static MagazinePickerFragment newInstance(String navFrom) {
        MagazinePickerFragment fragment = new MagazinePickerFragment();
        Bundle args = new Bundle(1);
        args.putString(ARGUMENT_NAV_FROM, navFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResumeFlip(boolean isActivePage) {
        super.onResumeFlip(isActivePage);
        nextClicked = false;
        if (!magazinesSubmitted) {
            // The method value is existing_user when logged in, otherwise gift when a gift offer
            // exists, otherwise new_user.
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "magazine_selector")
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.method, FlipboardManager.instance.getUser().isLoggedIn()
                            ? UsageEvent.MethodEventData.existing_user : FlipboardManager.instance.hasGiftOffer()
                            ? UsageEvent.MethodEventData.gift : UsageEvent.MethodEventData.new_user)
                    .submit();
        }
    }


    @Override
    public void onPauseFlip(boolean isActivePage) {
        super.onPauseFlip(isActivePage);
        // success reports 1 only when Next was tapped since the last resume, because onResumeFlip
        // resets nextClicked.
        if (!magazinesSubmitted) {
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "magazine_selector")
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.method, FlipboardManager.instance.getUser().isLoggedIn()
                            ? UsageEvent.MethodEventData.existing_user : FlipboardManager.instance.hasGiftOffer()
                            ? UsageEvent.MethodEventData.gift : UsageEvent.MethodEventData.new_user)
                    .set(UsageEvent.CommonEventData.tap_count, selectedMagazines.size())
                    .set(UsageEvent.CommonEventData.number_items, seenMagazineIds.size())
                    .set(UsageEvent.CommonEventData.success, nextClicked ? 1 : 0)
                    .submit();
        }
        // Set after the exit event is sent, so the pause that follows a Next still logs its own
        // exit with success 1.
        if (nextClicked) {
            magazinesSubmitted = true;
        }
    }

    public final void loadMagazines() {
        // The header goes in at index 0 first, so the position passed to notifyItemInserted is 0.
        rows.clear();
        rows.add(new PickerList.HeaderRow());
        adapter.notifyItemInserted(0);
        final FirstLaunchPublisherMagazines publisherMagazines =
                FlipboardManager.instance.getFirstLaunchPublisherMagazines();
        if (publisherMagazines != null) {
            PickerList.MagazineRow magazineRow = new PickerList.MagazineRow();
            // Marks the publisher row as the top row, ahead of the per-topic rows.
            magazineRow.top = true;
            magazineRow.label = publisherMagazines.title;
            magazineRow.magazines.addAll(publisherMagazines.magazines);
            rows.add(magazineRow);
            adapter.notifyItemInserted(rows.size() - 1);
        }
        // A LinkedHashMap keeps the order of the selected sections and collapses sections sharing
        // a remoteid into one topic.
        final Map<String, String> topicTitles =
                new LinkedHashMap<>(FlipboardManager.instance.selectedFirstRunSections.size());
        for (FirstRunSection section : FlipboardManager.instance.selectedFirstRunSections) {
            topicTitles.put(section.remoteid, section.title);
        }
        // The request runs on the io scheduler, but results are delivered on the main thread,
        // where rows and the adapter may be changed.
        FlapClient.getNetwork().getRecommendedMagazinesForTopics(12, new ArrayList<>(topicTitles.keySet()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<RecommendedMagazinesResponse>() {
                    @Override
                    public void onNext(RecommendedMagazinesResponse response) {
                        if (response != null && response.success) {
                            // New rows start at the current end; i counts topic rows plus the
                            // footer. Example: header and publisher give startSize 2; if two of
                            // three topics have results, rows 2 and 3 are topics, row 4 is the
                            // footer, and the call is notifyItemRangeInserted(2, 3).
                            int startSize = rows.size();
                            int i = 0;
                            for (Map.Entry<String, String> topic : topicTitles.entrySet()) {
                                final List<Magazine> magazines =
                                        response.getResultsForTopic(topic.getKey());
                                // Topics with null or empty results get no row, so their titles
                                // never appear.
                                if (magazines != null && !magazines.isEmpty()) {
                                    PickerList.MagazineRow magazineRow =
                                            new PickerList.MagazineRow();
                                    magazineRow.label = topic.getValue();
                                    magazineRow.magazines.addAll(magazines);
                                    rows.add(magazineRow);
                                    i++;
                                }
                            }
                            // The footer is added only for a successful response.
                            rows.add(new PickerList.FooterRow());
                            i++;
                            adapter.notifyItemRangeInserted(startSize, i);
                        }
                    }

                    // On failure the list keeps only the rows added before the request, with no
                    // footer.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    public void updateBottomBar() {
        Resources resources = getResources();
        int magazineCount = selectedMagazines.size();
        String bottomBarText;
        // With 0 selected, the bar asks the user to follow some; otherwise the count fills the
        // following-n string, e.g. 3 gives that string formatted with 3.
        if (magazineCount == 0) {
            bottomBarText = resources.getString(R.string.follow_some_magazines);
        } else {
            bottomBarText = Format.format(resources.getString(R.string.following_n_magazines), magazineCount);
        }
        bottomTextView.setText(bottomBarText);
        // The button reads next, white on blue, once anything is selected; otherwise it reads skip
        // in black, with its background cleared.
        if (magazineCount > 0) {
            nextButton.setText(resources.getString(R.string.next_button));
            nextButton.setTextColor(resources.getColor(R.color.white));
            nextButton.setBackgroundColor(resources.getColor(R.color.link_blue));
        } else {
            nextButton.setText(resources.getString(R.string.skip_button));
            nextButton.setTextColor(resources.getColor(R.color.true_black));
            nextButton.setBackgroundResource(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // 7737: login started from onClickNext
        if (requestCode == 7737) {
            // Success starts the table-of-contents build only if the user has none yet; the build
            // is posted to the main thread.
            if (resultCode == Activity.RESULT_OK) {
                if (!FlipboardManager.instance.getUser().hasBuiltToc()) {
                    FlipboardManager.instance.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            TOCBuilder.beginFirstLaunch(getFlipboardActivity());
                        }
                    });
                }
            } else {
                // A result extra of 101 opens LoginActivity from the activity itself, so that
                // result goes to the activity and not back here.
                if (data != null
                        && data.getIntExtra("result", 0) == 101) {
                    getActivity().startActivityForResult(
                            new Intent(getActivity(), LoginActivity.class),
                            10612);
                } else {
                    // Any other failed login reopens usage logging, so the next resume and pause
                    // log enter and exit again.
                    magazinesSubmitted = false;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickNext() {
        // Recorded for the success flag in onPauseFlip.
        nextClicked = true;
        if (FlipboardManager.instance.pendingRateFlag) {
            getFlipboardActivity().progressDialogBuilder().setMessage(R.string.building_your_flipboard).show();
        }
        // Removing the sections from an earlier Next first keeps repeated taps from piling up
        // duplicates and lets positions restart from the remaining count.
        FlipboardManager.instance.selectedFirstRunSections.removeAll(addedFirstRunSections);
        // Positions continue after the existing sections: with 4 topic sections and 2 magazines
        // chosen, the new sections get positions "4" and "5", in the iteration order of the
        // HashMap values rather than tap order.
        int position = FlipboardManager.instance.selectedFirstRunSections.size();
        Set<FirstRunSection> firstRunSections = new HashSet<>();
        for (Magazine magazine : selectedMagazines.values()) {
            FirstRunSection section = new FirstRunSection();
            section.title = magazine.title;
            section.remoteid = magazine.remoteid;
            section.position = String.valueOf(position);
            section.feedType = "magazine";
            firstRunSections.add(section);
            position++;
        }
        // Sections are appended to the shared selection, replacing those added by an earlier Next.
        FlipboardManager.instance.selectedFirstRunSections.addAll(firstRunSections);
        addedFirstRunSections = firstRunSections;
        // Before the cutoff, or when pendingRateFlag is set, the build starts at once; otherwise
        // login comes first, and its result, request 7737, is handled in onActivityResult.
        if (!FlipboardApplication.instance.isPastCutoff()) {
            TOCBuilder.beginFirstLaunch(getFlipboardActivity());
        } else if (FlipboardManager.instance.pendingRateFlag) {
            TOCBuilder.beginFirstLaunch(getFlipboardActivity());
        } else {
            startActivityForResult(ActivityUtil.INSTANCE.createLoginIntent(getFlipboardActivity(),
                    true, null, navFrom), 7737);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects creation through newInstance, which puts the nav-from argument into the fragment
        // arguments.
        navFrom = getArguments().getString(ARGUMENT_NAV_FROM);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.magazine_picker, container, false);
        // Binding must come before the next lines, which use pickerRecyclerView.
        ButterKnife.bind(this, rootView);
        pickerRecyclerView.setHasFixedSize(true);
        pickerRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), RecyclerView.VERTICAL, false));
        pickerRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter must be set before loadMagazines, which calls its notify methods;
        // updateBottomBar needs the bound bar views.
        adapter = new MagazinePickerAdapter();
        pickerRecyclerView.setAdapter(adapter);
        loadMagazines();
        updateBottomBar();
        return rootView;
    }

    public class MagazinePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An unknown view type leaves this null.
            RecyclerView.ViewHolder holder = null;
            // view types: 1 magazine row, 2 header, 3 footer
            if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.topic_picker_introduction_row, parent, false);
                holder = new HeaderRowViewHolder(view);
            }else if (viewType == 3) {
                // A blank spacer whose height is the bottom-bar height dimension.
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        parent.getResources().getDimensionPixelSize(R.dimen.topic_picker_bottom_bar_height)));
                holder = new RecyclerView.ViewHolder(view) {}; // use empty holder as spacer
            } else if (viewType == 1) {
                TopicPickerMagazineRow magazineRow = (TopicPickerMagazineRow) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.topic_picker_magazine_row, parent, false);
                ((ViewGroup.MarginLayoutParams) magazineRow.getLayoutParams())
                        .bottomMargin = parent.getResources()
                        .getDimensionPixelSize(R.dimen.topic_picker_magazine_row_gap);
                holder = new MagazineRowViewHolder(magazineRow);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only magazine rows carry data to bind; the header sets its text when it is built,
            // and the footer is empty.
            if (getItemViewType(position) == 1) {
                ((MagazineRowViewHolder) holder).bind((PickerList.MagazineRow) rows.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each row reports its own type, which must match one of the three cases in
            // onCreateViewHolder.
            return rows.get(position).getType();
        }
    }

    /**
     * Static, since the header shows only fixed strings and needs no fragment state.
     */
    public static class HeaderRowViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTextView;
        public TextView subtitleTextView;

        public HeaderRowViewHolder(View itemView) {
            super(itemView);
            // Fills the two text fields through the header binder, then sets their text once; bind
            // never changes it later.
            ButterKnife.bind(this, itemView);
            titleTextView.setText(FlipboardApplication.instance.getString
                    (R.string.first_launch_magazine_picker_introduction));
            subtitleTextView.setText(FlipboardApplication.instance.getString
                    (R.string.first_launch_magazine_picker_subtitle));
        }
    }

    /**
     * Non-static, so tile clicks and binding can reach the fragment's selection, seen-id set and
     * shared recycle bin.
     */
    public class MagazineRowViewHolder extends RecyclerView.ViewHolder {

        public TopicPickerMagazineRow rowView;

        public MagazineRowViewHolder(TopicPickerMagazineRow itemView) {
            super(itemView);
            rowView = itemView;
            rowView.setOnMagazineTileClickListener(new TopicPickerMagazineRow.OnMagazineTileClickListener() {
                @Override
                public void onMagazineTileClick(TopicPickerMagazineTile tile, Magazine magazine) {
                    // Toggles by remoteid and makes the tile's selected state match, then
                    // refreshes the bar text and button.
                    if (selectedMagazines.containsKey(magazine.remoteid)) {
                        selectedMagazines.remove(magazine.remoteid);
                        tile.setSelected(false);
                    } else {
                        selectedMagazines.put(magazine.remoteid, magazine);
                        tile.setSelected(true);
                    }
                    updateBottomBar();
                }
            });
        }

        public void bind(PickerList.MagazineRow magazineRow) {
            for (Magazine magazine : magazineRow.magazines) {
                // Counts a magazine as seen once its row is bound, which feeds number_items in the
                // exit event.
                seenMagazineIds.add(magazine.remoteid);
            }
            rowView.bindRow(magazineRow, recycleBin);
        }
    }
}
