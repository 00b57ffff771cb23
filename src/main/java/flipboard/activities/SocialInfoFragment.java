/*
 * Shows either who liked a feed item ("likes", a vertical list of people) or which magazines it
 * was flipped into ("shares", a grid of magazine tiles). onCreateView resolves the section and
 * item from the fragment arguments, picks an adapter and layout manager by type, seeds the adapter
 * from the item's current commentary and registers the fragment as a commentary observer on the
 * primary item. Scrolling near the end fetches the next page with the adapter's page key and
 * ignores the fetch result, while onCommentaryChanged appends rows only for commentary beyond the
 * count already included. onDestroyView removes the observer again.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.FixedGridLayoutManager;
import flipboard.gui.FixedLinearLayoutManager;
import flipboard.gui.GridDividerItemDecoration;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.recyclerutil.EndlessRecyclerOnScrollListener;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.remoteservice.RemoteServiceUtil;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.ItemUtil;
import flipboard.service.Section;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.ActivityUtil;
import flipboard.util.Load;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public final class SocialInfoFragment extends FlipboardFragment implements HasCommentaryItem.CommentaryChangedObserver {
    /**
     * Only these two values pass validateType; onCreateView switches on the same two strings.
     */
    public static final List<String> supportedTypes = JavaUtil.listOf(new String[]{
            "likes",
            "shares"
    });
    public RecyclerView recyclerView;
    public FLToolbar toolbar;
    public SwipeRefreshLayout refreshLayout;
    public int spacing;
    public String type;
    public FeedItem item;
    public Section section;
    public SocialAdapter adapter;
    public int columnCount;
    /**
     * Number of entries of the primary item's commentary list already turned into rows;
     * onCommentaryChanged uses it to take only the new tail of that list.
     */
    private int includedCommentaryCount;

    public static void validateType(String type) {
        if (!supportedTypes.contains(type)) {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }
    }

    /**
     * Puts the type, section id and item id string under the same keys that newInstance and
     * onCreateView use. Unlike newInstance it does not validate the type, and it needs non-null
     * section and item to read their ids.
     */
    public static Intent createIntent(Context context, String type, Section section, FeedItem item) {
        String sectionId = section.getSectionId();
        String itemIdString = item.getIdString();
        Intent intent = new Intent(context, GenericFragmentActivity.class);
        intent.putExtra("generic_fragment_type", 19);
        intent.putExtra("type", type);
        intent.putExtra("sid", sectionId);
        intent.putExtra("item_id_string", itemIdString);
        return intent;
    }

    public static SocialInfoFragment newInstance(String type, String sectionId, String itemIdString) {
        // Unsupported types fail here with IllegalArgumentException, before any fragment is
        // created.
        validateType(type);

        // The 2 is only an initial capacity; the bundle grows to hold all three strings.
        Bundle args = new Bundle(2);
        args.putString("sid", sectionId);
        args.putString("item_id_string", itemIdString);
        args.putString("type", type);

        SocialInfoFragment fragment = new SocialInfoFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCommentaryChanged(final HasCommentaryItem hasCommentaryItem, int prevIncludedServiceIdsHash) {
        if (hasCommentaryItem.commentary != null) {
            final int newCommentaryCount = Math.max(0, hasCommentaryItem.commentary.commentary.size() - includedCommentaryCount);
            // Updated right away rather than in the subscriber, so a further change arriving
            // before this chain finishes counts from the new size.
            includedCommentaryCount = hasCommentaryItem.commentary.commentary.size();
            Observable
                    .from(hasCommentaryItem.commentary.commentary)
                    .subscribeOn(Schedulers.io())
                    .takeLast(newCommentaryCount)
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(BindTransformer.bindFragment(this))
                    .subscribe(new Action1<List<Commentary>>() {
                @Override
                public void call(List<Commentary> commentarie) {
                    if (!commentarie.isEmpty()) {
                        for (Commentary commentary : commentarie) {
                            // The adapter's class decides the row: a LikesAdapter keeps "like"
                            // entries as they are, otherwise the adapter is a MagazinesAdapter and
                            // keeps the magazine link of a "share" entry; any other entry gives
                            // null and is skipped.
                            Object row = adapter instanceof LikesAdapter ? ((LikesAdapter) adapter).findLike(commentary) : ((MagazinesAdapter) adapter).findMagazineLink(commentary);
                            if (row != null) {
                                adapter.items.add(row);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The page key is refreshed only when new entries arrived; an empty batch
                        // sets it to null, which makes onLoadMore stop fetching.
                        adapter.setPageKey(hasCommentaryItem.commentary.getPageKeyForType(type));
                    } else {
                        adapter.setPageKey(null);
                    }
                }
            });
        } else {
            // Without commentary there is nothing more to page through, so a null key stops
            // further loads.
            adapter.setPageKey(null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_info, container, false);
        // bind fills toolbar, refreshLayout, recyclerView and spacing, which everything below
        // reads.
        ButterKnife.bind(this, view);
        Bundle arguments = getArguments();
        type = arguments.getString("type");
        String sectionId = arguments.getString("sid");
        // The section lookup falls back from the user's own sections to the remote service and
        // finally to a new "flipboard" section added to the user, so a non-null id always ends
        // with a section.
        if (sectionId != null) {
            section = FlipboardManager.instance.getUser().findSectionById(sectionId);
            if (section == null) {
                section = RemoteServiceUtil.getSectionByRemoteId(sectionId);
            }
            if (section == null) {
                section = new Section(sectionId, null, "flipboard", null, false);
                FlipboardManager.instance.getUser().addSection(section);
            }
        }
        String itemIdString = arguments.getString("item_id_string");
        // item stays null when either the id string or the section is missing.
        if (itemIdString != null && section != null) {
            FeedItem sectionItem = section.findItemById(itemIdString);
            item = ItemUtil.unwrapActivity(sectionItem);
        }
        // Any missing piece finishes the host activity; the view is still returned, but no
        // observer, adapter or scroll listener is set up.
        if (JavaUtil.anyNull(item, section, type)) {
            getActivity().finish();
            return view;
        }

        // Paired with the removal in onDestroyView; until then each commentary change on the
        // primary item calls onCommentaryChanged.
        item.getPrimaryItem().addObserver(this);

        // New rows fade in upward with a slight overshoot over 300 ms, and removals also take 300
        // ms.
        RecyclerView.ItemAnimator itemAnimator = new FadeInUpAnimator(new OvershootInterpolator(1f));
        itemAnimator.setAddDuration(300);
        itemAnimator.setRemoveDuration(300);
        recyclerView.setItemAnimator(itemAnimator);

        // Declared as LinearLayoutManager so one variable holds both grid and list managers for
        // setLayoutManager and the scroll listener.
        LinearLayoutManager linearLayoutManager;
        switch (type) {
            case "shares":
                adapter = new MagazinesAdapter(inflater, item.getPrimaryItem());
                toolbar.setTitle(R.string.social_flipped_in_header);

                // Three columns with a plain grid manager when orientation is unlocked, otherwise
                // four with the fixed one. columnCount also drives the divider and the tile width
                // in MagazineHolder.
                if (FlipboardApplication.instance.isOrientationUnlocked()) {
                    columnCount = 3;
                    linearLayoutManager = new GridLayoutManager(getContext(), columnCount);
                } else {
                    columnCount = 4;
                    linearLayoutManager = new FixedGridLayoutManager(getContext(), columnCount);
                }

                recyclerView.addItemDecoration(new GridDividerItemDecoration(spacing, columnCount));

                break;
            case "likes":
                adapter = new LikesAdapter(inflater, item.getPrimaryItem());
                toolbar.setTitle(R.string.social_likes_header);

                if (FlipboardApplication.instance.isOrientationUnlocked()) {
                    linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                } else {
                    linearLayoutManager = new FixedLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                }
                break;
            default:
                throw new RuntimeException("Unsupported type");
        }

        // Seeds the page key and the included count from the commentary present now, so the first
        // onCommentaryChanged appends only entries added later; a null list counts as 0.
        if (item.getPrimaryItem().commentary != null) {
            adapter.setPageKey(item.getPrimaryItem().commentary.getPageKeyForType(type));
            includedCommentaryCount = item.getPrimaryItem().commentary.commentary != null ? item.getPrimaryItem().commentary.commentary.size() : 0;
        } else {
            adapter.setPageKey(null);
        }

        refreshLayout.setColorSchemeResources(R.color.brand_red);
        // The spinner stays disabled except while a page load runs, so pulling the list does not
        // start a refresh.
        refreshLayout.setEnabled(false);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {

            @Override
            public void onLoadMore() {
                // No commentary or a null page key means there is no further page to fetch.
                if (item.getPrimaryItem().commentary == null || adapter.getPageKey() == null) {
                    return;
                }
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(true);

                // The emitted result goes to an empty observer; doOnTerminate turns the spinner
                // off again on both success and error.
                FlapClient.fetchCommentary(type, adapter.getPageKey(), false, item)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(new Action0() {
                            @Override
                            public void call() {
                                refreshLayout.setEnabled(false);
                                refreshLayout.setRefreshing(false);
                            }
                        })
                        .compose(BindTransformer.bindFragment(SocialInfoFragment.this))
                        .subscribe(new ObserverAdapter<>());
            }
        });

        // Posting defers setAdapter until the list view's queued work, including layout, has had a
        // chance to run; MagazineHolder reads recyclerView.getWidth() when it sizes tiles.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // item is null when onCreateView stopped early, and then no observer was added.
        if (item != null) {
            item.getPrimaryItem().removeObserver(this);
        }
        super.onDestroyView();
    }

    /**
     * Holds the rows plus the page key for the next fetch. Ids equal positions, which stay stable
     * because rows are only appended, never removed or reordered.
     */
    public abstract static class SocialAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        public final List<T> items = new ArrayList<>();
        public final LayoutInflater inflater;
        public String pageKey;

        public SocialAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            setHasStableIds(true);
        }

        public String getPageKey() {
            return pageKey;
        }

        public void setPageKey(String pageKey) {
            this.pageKey = pageKey;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public static class LikesAdapter extends SocialAdapter<Commentary, LikesHolder> {
        /**
         * Rows are the like entries themselves, in the order of the item's commentary list.
         */
        public LikesAdapter(LayoutInflater inflater, FeedItem item) {
            super(inflater);
            if (item.commentary != null && item.commentary.commentary != null) {
                for (Commentary commentary : item.commentary.commentary) {
                    Commentary like = findLike(commentary);
                    if (like != null) {
                        items.add(like);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(LikesHolder likesHolder, int i) {
            likesHolder.bind(items.get(i));
        }

        @Override
        public LikesHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = inflater.inflate(R.layout.content_drawer_row_default, viewGroup, false);
            return new LikesHolder(view);
        }

        @Nullable
        public Commentary findLike(Commentary commentary) {
            // Calling equals on the literal keeps a null type from throwing.
            if (!"like".equals(commentary.type)) {
                return null;
            }

            return commentary;
        }
    }

    public static class LikesHolder extends RecyclerView.ViewHolder {
        public View container;
        public FLMediaView avatar;
        public FLTextView authorName;
        public FLTextView bottomText;
        public Drawable defaultAvatar;
        public int iconSize;
        public FeedSectionLink sectionLink;

        public LikesHolder(View itemView) {
            super(itemView);
            // bind also sets iconSize and defaultAvatar, so iconSize already holds the row icon
            // size when the avatar is sized below.
            ButterKnife.bind(this, itemView);

            // The row shows only the author name and avatar, so the second text line is hidden.
            bottomText.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = avatar.getLayoutParams();
            int avatarSize = iconSize;
            layoutParams.height = layoutParams.width = avatarSize;
            avatar.setVisibility(View.VISIBLE);
        }

        public void bind(Commentary commentary) {
            authorName.setText(commentary.authorDisplayName);
            Load.with(avatar.getContext())
                    .circleCrop()
                    .placeholder(defaultAvatar)
                    .loadImage(commentary.resolveAuthorImage())
                    .into(avatar);

            // The row is clickable only when magazines are enabled and the author has a section
            // link with a remote id; onClick itself checks only that sectionLink is non-null.
            sectionLink = commentary.findAuthorSectionLink();
            container.setBackgroundResource(R.drawable.rich_item_grey_selector);
            container.setClickable(!FlipboardManager.instance.isMagazineDisabled() && sectionLink != null && sectionLink.remoteid != null);
        }

        public void onClick(View v) {
            if (sectionLink != null) {
                ActivityUtil.INSTANCE.openSectionLink(itemView.getContext(), sectionLink, "social_card");
            }
        }
    }

    /**
     * Not static, so onCreateViewHolder can create MagazineHolder, which reads the fragment's
     * recyclerView, columnCount and spacing.
     */
    public class MagazinesAdapter extends SocialAdapter<FeedSectionLink, MagazineHolder> {
        public MagazinesAdapter(LayoutInflater inflater, FeedItem item) {
            super(inflater);
            if (item.commentary != null && item.commentary.commentary != null) {
                for (Commentary commentary : item.commentary.commentary) {
                    FeedSectionLink magazineSectionLink = findMagazineLink(commentary);
                    if (magazineSectionLink != null) {
                        items.add(magazineSectionLink);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(MagazineHolder magazineHolder, int i) {
            magazineHolder.bind(items.get(i));
        }

        @Override
        public MagazineHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = inflater.inflate(R.layout.magazine_tile, viewGroup, false);
            return new MagazineHolder(view);
        }

        @Nullable
        public FeedSectionLink findMagazineLink(Commentary commentary) {
            // Only "share" entries with section links count. The first magazine link is taken
            // through copy() and labelled with the commentary author's name as username.
            if (!"share".equals(commentary.type)) {
                return null;
            }
            if (commentary.sectionLinks == null) {
                return null;
            }
            for (FeedSectionLink link : commentary.sectionLinks) {
                if (link.isMagazine()) {
                    FeedSectionLink magazineSectionLink = link.copy();
                    magazineSectionLink.username = commentary.authorDisplayName;
                    return magazineSectionLink;
                }
            }
            return null;
        }
    }

    public class MagazineHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public FLMediaView coverImage;
        public FLTextView title;
        public FrameLayout overlay;
        public FeedSectionLink sectionLink;

        public MagazineHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Split the list width evenly across the columns, leaving room for the spacing between tiles
            int maxWidth = recyclerView.getWidth() -
                    (columnCount - 1) * spacing;
            int childWidth = maxWidth / columnCount;

            // Height is width divided by 0.8, giving 4:5 tiles. Example: a 1080 px list, 4 columns
            // and 12 px spacing give maxWidth 1080 - 36 = 1044 and childWidth 261; 261 / 0.8 is
            // 326.25, truncated to 326.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(childWidth, (int) (childWidth / 0.8f)));
            // A full-size overlay carries the white selector as its foreground and takes the
            // clicks; the cast needs the tile layout's root to be a RelativeLayout.
            overlay = new FrameLayout(itemView.getContext());
            overlay.setForeground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.rich_item_white_selector));
            ((RelativeLayout) itemView).addView(overlay, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        public void bind(FeedSectionLink sectionLink) {
            this.sectionLink = sectionLink;
            Load.with(coverImage.getContext())
                    .placeholderColor(R.color.gray_medium)
                    .load(sectionLink.image)
                    .into(coverImage);
            title.setText(sectionLink.title);

            // Disabled magazines or a link without a remote id make the overlay neither focusable
            // nor clickable. A listener set by an earlier bind of a recycled holder is not
            // removed; only clickable is turned off.
            if (FlipboardManager.instance.isMagazineDisabled() || sectionLink.remoteid == null) {
                overlay.setFocusable(false);
                overlay.setClickable(false);
            } else {
                overlay.setFocusable(true);
                overlay.setClickable(true);
                overlay.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(@NonNull View v) {
            // The click is reported to the tracker before the link opens with the source
            // "social_card".
            Tracker.onClick(v);
            ActivityUtil.INSTANCE.openSectionLink(v.getContext(), sectionLink, "social_card");
        }
    }
}
