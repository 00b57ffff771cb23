/*
 * Renders a section's cover: a full-size background image with a bottom gradient, then a title,
 * subtitle and article count stacked from the top, and contributor info, a metric bar and a photo
 * attribution stacked from the bottom. After inflation the view fields are bound and a
 * MetricBarComponent is built. bind or setItem then stores the section and cover item, fills the
 * texts, starts the commentary fetch and posts the background image load. When the view is
 * attached with a cover item, it redraws the byline and avatars for each distinct contributor list
 * from the section's update events, and asks the section to fetch contributors.
 */
package flipboard.gui.section.cover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.app.FeatureToggle;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.MetricBar;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.gui.section.component.MetricBarComponent;
import flipboard.gui.section.item.SectionViewHolder;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.ActivityUtil;
import flipboard.util.ColorFilterUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;

import java.util.LinkedList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Displays the cover of a section.
 */
public class SectionCover extends FLViewGroup implements SectionViewHolder {

    public FLMediaView backgroundImageView;

    public View bottomGradient;

    public FLTextView titleTextView;

    public FLTextView subtitleTextView;

    public LinearLayout contributorInfo;

    public FLTextView authorTextView;

    public CoverContributors contributorAvatars;

    public FLTextView infoTextView;

    public MetricBar metricBar;

    public FLTextView articleCountTextView;

    /**
     * Created in onFinishInflate, so setItem must not run before inflation has completed.
     */
    public MetricBarComponent metricBarComponent;
    public Section section;
    /**
     * Set by applyContributors; the contributor-info click handler reads it to choose between the
     * contributor list and a single profile.
     */
    public int contributorCount = 0;
    /**
     * Set by bind, or taken from the section in setItem when still null; onAttachedToWindow
     * subscribes to contributor updates only when it is non-null.
     */
    public FeedItem coverItem;
    /**
     * Read once at the start of each background load, so a listener set after a load has begun is
     * not notified for that load.
     */
    public OnSectionCoverReadyListener readyListener;

    public SectionCover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public FeedItem getItem() {
        return coverItem;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setTopPadding(int topPadding) {
        return false;
    }

    @Override
    public void setActionClickListener(int stringResId, OnClickListener listener) {
    }

    @Override
    public void bind(Section section, FeedItem item) {
        // Storing the item first means setItem falls back to the section's own cover item only
        // when item is null.
        coverItem = item;
        setItem(section);
    }

    /**
     * Fills the byline and avatar strip from a contributor list; the contributor-update
     * subscription calls it with each distinct list.
     */
    public void applyContributors(@NonNull List<Contributor> contributors) {
        if (contributors.size() > 1) {
            // Room taken by the container margin on both sides, added to the measured byline width
            // before comparing with the screen width.
            int margins = getResources().getDimensionPixelSize(R.dimen.container_margin) * 2;
            // Hidden while candidate bylines are set and measured, then shown again once one is
            // chosen.
            authorTextView.setVisibility(INVISIBLE);
            // Show as many contributor names as fit within the screen width.
            for (int nameCount = 3; nameCount > 0; nameCount--) {
                // Tries 3, then 2, then 1 names; if the two-name byline is still too wide, the
                // loop ends with the one-name text set, whether or not it fits.
                authorTextView.setText(ItemDisplayUtil.getContributorByline(contributors, nameCount));
                authorTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (authorTextView.getMeasuredWidth() + margins < AndroidUtil.getScreenWidth()) {
                    break;
                }
            }
            authorTextView.setVisibility(VISIBLE);
        } else {
            // With zero or one contributor no width probing is done.
            AndroidUtil.setTextOrHide(authorTextView, ItemDisplayUtil.getContributorByline(contributors, 1));
        }
        contributorCount = contributors.size();
        contributorAvatars.setVisibility(VISIBLE);
        // Inviting is offered only on overseas builds for magazines: the user is the magazine's
        // author, or contributes to the TOC section's magazineTarget and the section meta lets
        // contributors invite others.
        boolean canInvite = false;
        if(FeatureToggle.isOverseasBuild()){
            if(section.isMagazine()){
                if(section.isAuthor(FlipboardManager.instance.getUser())){
                    canInvite = true;
                }else if(section.getTocSection() != null && section.getTocSection().magazineTarget != null){
                    if(FlipboardManager.instance.getUser().isMagazineContributor(section.getTocSection().magazineTarget)){
                        if(section.getMeta().magazineContributorsCanInviteOthers){
                            canInvite = true;
                        }
                    }
                }
            }
        }
        contributorAvatars.setContributors(contributors, section, canInvite);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (coverItem != null) {
            // Filters to CONTRIBUTORS_UPDATED, maps each event to this cover item's contributors,
            // drops a list equal to the previous one, and moves to the main thread because
            // applyContributors changes views. It dereferences section, which bind and setItem set
            // together with coverItem.
            section.sectionEventsBus
                    .events(new Section.SectionMessage[]{Section.SectionMessage.CONTRIBUTORS_UPDATED})
                    .compose(BindTransformer.bindView(this))
                    .map(new Func1<Section.SectionEvent, List<Contributor>>() {
                        @Override
                        public List<Contributor> call(Section.SectionEvent event) {
                            return ItemDisplayUtil.getContributors(event.section, coverItem);
                        }
                    })
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ObserverAdapter<List<Contributor>>() {
                        @Override
                        public void onNext(List<Contributor> contributors) {
                            applyContributors(contributors);
                        }
                    });
            // Subscribing first means any CONTRIBUTORS_UPDATED event posted once this fetch runs
            // is received.
            section.fetchContributors();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Assigns the view fields; the rest of this method and every later method depend on them.
        ButterKnife.bind(this);

        // Four social-bar entries by default, three when orientation is unlocked; setItem checks
        // the same flag to route counts into articleCountTextView.
        int socialbarVisibleCount = 4;
        if (FlipboardApplication.instance.isOrientationUnlocked()) {
            socialbarVisibleCount = 3;
        }

        metricBarComponent = new MetricBarComponent(metricBar, socialbarVisibleCount);
        bottomGradient.setBackgroundDrawable(ItemDisplayUtil.getGradientDrawable(getResources().getColor(R.color.gradient_base), 8, 80));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        backgroundImageView.layout(l, t, r, b);
        // The gradient's top edge sits its measured height above the bottom edge. It spans from
        // there to the bottom edge.
        bottomGradient.layout(l, b - bottomGradient.getMeasuredHeight(), r, b);

        // Children span from the left padding to the right padding edge, e.g. width 1080 with 48px
        // right padding puts the right edge at 1032.
        int paddingLeft = getPaddingLeft();
        int width = (r - l) - getPaddingRight();
        int rightEdge = width;

        int top = 0;

        // Each call places a child at the current top and returns the space it used, which is
        // added to top so the next child starts below it.
        top += layoutTopAligned(titleTextView, top, paddingLeft, rightEdge, 1);
        top += layoutTopAligned(subtitleTextView, top, paddingLeft, rightEdge, 1);
        top += layoutTopAligned(articleCountTextView, top, paddingLeft, rightEdge, 1);

        // Bottom stack built upward from the bottom padding line: info text lowest, the metric bar
        // above it, contributor info above the metric bar.
        int bottom = (b - t) - getPaddingBottom();
        int moved = layoutBottomAligned(infoTextView, bottom, paddingLeft, rightEdge, 1);
        bottom -= moved;
        moved = layoutBottomAligned(metricBar, bottom, paddingLeft, rightEdge, 1);
        bottom -= moved;
        layoutBottomAligned(contributorInfo, bottom, paddingLeft, rightEdge, 1);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super sets this view's size; each child is then measured against the same specs with no
        // space marked as used, so each may take the full frame.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureChildWithMargins(backgroundImageView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(bottomGradient, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(titleTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(contributorInfo, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(subtitleTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(infoTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(metricBar, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(articleCountTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
    }

    public void setBackgroundImageView(FeedItem coverItem) {
        Load.CompleteLoader loader;
        Image largestImage = null;

        // The cover item's main item wins; only without one is the largest image among the
        // section's items used.
        if (coverItem.mainItem != null) {
            largestImage = coverItem.mainItem.getImage();
        } else {
            largestImage = findCoverImage();
        }

        // The click URL is the largest available URL of the chosen image; with no image, the
        // configured default magazine image loads and the URL is set only from the main item's
        // source URL.
        if (largestImage != null) {
            loader = Load.with(getContext()).load(largestImage).withImage(largestImage);
            setInfoTextClickUrl(largestImage.getLargestAvailableUrl());
        } else {
            // Set a default image.
            loader = Load.with(getContext()).loadUrl(FlipboardManager.instance.getConfigSetting().DefaultMagazineImageURLString);
            if (coverItem.mainItem != null && coverItem.mainItem.sourceURL != null) {
                setInfoTextClickUrl(coverItem.mainItem.sourceURL);
            }
        }

        // If a listener is provided, capture the bitmap and notify the listener when done loading.
        final OnSectionCoverReadyListener listener = readyListener;
        if (listener != null) {
            // A width or height of 0 means the view has not been laid out yet, so the screen
            // dimension is used for that axis.
            loader
                    .loadBitmap(backgroundImageView.getWidth() > 0 ? backgroundImageView.getWidth() :
                            AndroidUtil.getScreenWidth(), backgroundImageView.getHeight() > 0 ? backgroundImageView.getHeight() : AndroidUtil.getScreenHeight())
                    .subscribe(new ObserverAdapter<Bitmap>() {
                        @Override
                        public void onCompleted() {
                            // onCompleted follows the onNext delivery, so the bitmap is already
                            // set when the listener is told the cover is ready.
                            listener.onCoverReady();
                        }

                        @Override
                        public void onNext(Bitmap bitmap) {
                            backgroundImageView.setBitmap(bitmap);
                        }
                    });
        } else {
            loader.into(backgroundImageView);
        }
    }

    /**
     * Works without bind too; the cover item then comes from the section unless one was already
     * stored.
     */
    public void setItem(Section section) {
        this.section = section;

        if (coverItem == null) {
            coverItem = section.getSectionCoverItem();
        }

        // Show a lock on the article count for private magazines.
        if (section.isPublicMagazine()) {
            articleCountTextView.setCompoundDrawables(null, null, null, null);
        } else {
            // mutate gives this view its own drawable state, so tinting it with the article
            // count's text color does not tint other uses of the shared lock drawable.
            Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.lock, null).mutate();
            d.setColorFilter(ColorFilterUtil.getColorFilter(articleCountTextView.getCurrentTextColor()));
            articleCountTextView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        }

        if (coverItem != null) {
            // Posted to the view's queue so the load runs after this call returns, when the view
            // may have been measured; otherwise setBackgroundImageView falls back to screen size.
            post(new Runnable() {
                @Override
                public void run() {
                    setBackgroundImageView(coverItem);
                }
            });

            if (FlipboardApplication.instance.isOrientationUnlocked()) {
                // Only with unlocked orientation are counts shown in articleCountTextView; e.g.
                // numRepostsString "5" and numLikes "Likes" produce "5 likes".
                metricBarComponent.fetchCommentary(coverItem, new MetricBarComponent.ArticleCountMetricListener() {
                    @Override
                    public void onArticleCounted(String numComments, String numLikes, String numRepostsString) {
                        AndroidUtil.setTextOrHide(articleCountTextView, Format.format("%s %s", numRepostsString, numLikes.toLowerCase()));
                    }
                });
            } else {
                metricBarComponent.fetchCommentary(coverItem, null);
            }

            AndroidUtil.setTextOrHide(infoTextView, ItemDisplayUtil.getCoverPhotoAttribution(coverItem));
            applyTitle(coverItem.title);

            AndroidUtil.setTextOrHide(subtitleTextView, coverItem.getDescription());
        }

        // Set on every setItem call, even without a cover item; it reads section and
        // contributorCount at click time, not when set.
        contributorInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                Tracker.onClick(v);
                // Several contributors open the section fragment only if the section's contributor
                // list is non-null and non-empty; otherwise the click does nothing.
                if (contributorCount > 1) {
                    if (section.contributors != null && !section.contributors.isEmpty()) {
                        ActivityUtil.INSTANCE.openSectionFragment(getContext(), section.getRemoteId(), "magazine_cover");
                    }
                } else {
                    // With at most one contributor, the profile section link from the section meta
                    // is opened when present.
                    FeedSectionLink sectionLink = section.getMeta().profileSectionLink;
                    if (sectionLink != null) {
                        // This local shadows the section field and is used only to open the
                        // profile.
                        Section section = new Section(sectionLink);
                        ActivityUtil.INSTANCE.openSection(getContext(), section, "mag_cover");
                    }
                }
            }
        });
    }

    /**
     * Sets the title of this view to the specified text, and chooses an appropriate font size for the width of this view.
     */
    public final void applyTitle(String title) {
        if (!JavaUtil.isBlank(title)) {
            final int padding = 2 * (AndroidUtil.dpToPx(getContext(), 32.0F)); // 32dp on each side

            // The value is in dp: the dimension's pixel size converted back, e.g. a 40dp dimension
            // gives 40.
            int maxTextSizePx = (int) AndroidUtil.pxToDp(getResources().getDimensionPixelSize(R.dimen.section_item_cover_title), getContext());
            // Lowest size tried is 85% of the maximum, truncated, e.g. 40 gives 34, so sizes 40
            // down to 34 are probed.
            int allowedTextSizeDeviation = (int) (maxTextSizePx * 0.85F);

            // Set the invisible text so we can probe for ideal size.
            titleTextView.setVisibility(INVISIBLE);
            titleTextView.setText(title);

            // Choose the first fontsize that, when applied to the invisible text border, allows it to fit in the view's width.
            for (int i = maxTextSizePx; i >= allowedTextSizeDeviation; i--) {
                titleTextView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_DIP, i);
                // Unspecified specs give the title's unconstrained width, compared with the screen
                // width minus 64dp of side padding.
                titleTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (titleTextView.getMeasuredWidth() + padding < AndroidUtil.getScreenWidth()) {
                    break;
                } else {
                    titleTextView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_DIP, maxTextSizePx);
                }
            }
            titleTextView.setVisibility(VISIBLE);
        } else {
            titleTextView.setVisibility(GONE);
        }
    }

    /**
     * @return The largest image from the items in the section
     */
    public final Image findCoverImage() {
        // Collects every non-null item image; picking the largest, and what an empty list yields,
        // are left to FlipboardUtil.getLargestImage.
        List<Image> images = new LinkedList<>();
        for (FeedItem item : section.getItems()) {
            Image image = item.getImage();
            if (image != null) {
                images.add(image);
            }
        }
        return FlipboardUtil.getLargestImage(images);
    }

    /**
     * Opens the given url when the info text is clicked.
     */
    private void setInfoTextClickUrl(@NonNull final String url) {
        // Replaces any earlier info-text click listener; the URL opens through an ACTION_VIEW
        // intent started from this view's context.
        infoTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                Tracker.onClick(v);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(viewIntent);
            }
        });
    }

    /**
     * Must be set before setBackgroundImageView runs, since that method captures the listener when
     * the load starts.
     */
    public void setOnSectionCoverReadyListener(OnSectionCoverReadyListener listener) {
        this.readyListener = listener;
    }

    public interface OnSectionCoverReadyListener {
        void onCoverReady();
    }
}
