/*
 * Lays out a tablet table-of-contents page whose first section must be the cover-stories section,
 * shown in its own container that spans two grid columns, while the other sections go to the
 * inherited grid. setSections builds that container once and subscribes to the section's items,
 * which reach setProvenance through onItemsAvailable; setProvenance fits a featuring text to the
 * provenance view and sets it on the main thread. onFinishInflate has to run first, since it finds
 * the child views and sizes the grid. onMeasure then sets coverWidth and bottomRowHeight, which
 * onLayout reads to place the children differently in landscape and in portrait.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import flipboard.cn.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.SocialFormatter;
import flipboard.model.FeedItem;
import flipboard.samsung.spen.TOCSectionPreview;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;

import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class TOCCoverStoryPageTablet extends TOCPage {

    public View handle;
    public View accountView;
    public View flipboardView;
    public View toolbar;
    public RelativeLayout coverStoryContainer;
    public CoverStoryTileContainerTablet coverStoryTileContainer;
    public FLStaticTextView coverStoryProvenanceView;
    /**
     * Set by onMeasure: in landscape, the side column width (at least a quarter of the page
     * width); in portrait, the full width. onLayout uses it to center flipboardView horizontally.
     */
    public int coverWidth;
    /**
     * Read once from the configuration in onFinishInflate; onMeasure and onLayout both branch on
     * it.
     */
    public boolean landscape;
    /**
     * The defaults of 3 are replaced by resource integers in onFinishInflate; onMeasure divides
     * the tile height by smallDimension and the width by bigDimension in landscape, and the
     * reverse in portrait.
     */
    public int bigDimension = 3;
    public int smallDimension = 3;
    /**
     * In portrait, 20% of the height is reserved above the grid for the account and flipboard
     * views; in landscape it equals the full height but the layout doesn't read it.
     */
    public int bottomRowHeight;

    /**
     * Kept in a field so the posted runnable can read the fitted text.
     */
    public String provenanceText;

    public TOCCoverStoryPageTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setProvenance(List<FeedItem> items) {
        final SocialFormatter sf = new SocialFormatter(getContext());
        // The provenance view is taken lazily from the tile container the first time items arrive,
        // and it stays unset until the container returns one.
        if (coverStoryProvenanceView == null) {
            FLStaticTextView tv = coverStoryTileContainer.getCoverStoryProvenanceView();
            if (tv != null) {
                setCoverStoryProvenanceView(tv);
            }
        }

        if (coverStoryProvenanceView != null && items != null) {
            // The width available is the measured width minus the horizontal padding and a further
            // 20 px; for example, 400 wide with 16 padding on each side leaves 348 for the text,
            // within the view's max line count.
            provenanceText = sf.getFittedFeaturingText(items, coverStoryProvenanceView.getMeasuredWidth() - coverStoryProvenanceView.getPaddingLeft() - coverStoryProvenanceView.getPaddingRight() - 20, coverStoryProvenanceView.getMaxLines(), coverStoryProvenanceView.getPaint());
            // The text is set through runOnMainThread so the view is touched on the main thread,
            // whichever thread delivered the items.
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    coverStoryProvenanceView.setText(provenanceText);
                }
            });
        }

    }


    @Override
    public void setSections(List<Section> sections, Map<Section, TileContainer> tileContainers) {
        // The first section must be cover stories, or this throws; an empty list fails here as
        // well.
        final Section section = sections.get(0);
        if (!section.isCoverStories()) {
            throw new RuntimeException("Not first_picker stories: " + section);
        }
        // The container is built and subscribed only on the first call; later calls keep the
        // existing one and don't subscribe again.
        if (coverStoryTileContainer == null) {
            final CoverStoryTileContainerTablet coverStoryTileContainer = new CoverStoryTileContainerTablet(getContext(), section);
            this.coverStoryTileContainer = coverStoryTileContainer;
            coverStoryTileContainer.setSPenHoverListener(this);
            section.getItemsAsync().subscribe(new Action1<List<FeedItem>>() {
                @Override
                public void call(List<FeedItem> feedItems) {
                    onItemsAvailable(feedItems);
                }
            });
            coverStoryContainer.addView(coverStoryTileContainer);
        }
        // The parent gets only the remaining sections, and the cover section is put back at index
        // 0 so this.sections still lists every section in order.
        super.setSections(sections.subList(1, sections.size()), tileContainers);
        this.sections.add(0, section);
    }

    @Override
    public void onFinishInflate() {
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        coverStoryContainer = (RelativeLayout) findViewById(R.id.coverStoryContainer);
        gridLayout = (DynamicGridLayout) findViewById(R.id.tilesContainer);

        bigDimension = getResources().getInteger(R.integer.toc_cover_tablet_big_dimension);
        smallDimension = getResources().getInteger(R.integer.toc_cover_tablet_small_dimension);

        // In landscape, the grid size arguments are swapped so that the rows and columns match the
        // tile math in onMeasure.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayout.setGridSize(smallDimension, bigDimension);
        } else {
            gridLayout.setGridSize(bigDimension, smallDimension);
        }
        gridLayout.setIsCoverStoryPage(true);
        toolbar = findViewById(R.id.toolbar);

        handle = findViewById(R.id.handle);
        searchBoxContainer = (TOCSearchBoxContainer) findViewById(R.id.toc_search_box);
        // Clipping is off on the search box and on this page so their children can draw beyond
        // their bounds.
        searchBoxContainer.setClipChildren(false);
        searchBoxContainer.setClipToPadding(false);
        setClipChildren(false);
        setClipToPadding(false);
        searchBoxContainer.setOnClickListener(new SearchBoxOnClickListener());
        accountView = findViewById(R.id.toc_page_account);
        flipboardView = findViewById(R.id.toc_page_flipboard);
        // The superclass runs last, after gridLayout and searchBoxContainer are assigned.
        super.onFinishInflate();
    }

    @Override
    public void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        int innerSpaceMini = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
        int innerSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        int gridTop = 0;
        if (landscape) {
            // For example, with r=1280, coverWidth=320 and a view 200 wide, this gives
            // 1280-60-200=1020, which is used as the view's left edge (less innerSpace) so it sits
            // centered in the side column, just above the toolbar.
            int flipboardViewRight = r - (coverWidth - flipboardView.getMeasuredWidth()) / 2 - flipboardView.getMeasuredWidth();
            int flipboardViewTop = b - toolbar.getMeasuredHeight() - flipboardView.getMeasuredHeight();
            flipboardView.layout(flipboardViewRight - innerSpace, flipboardViewTop, flipboardViewRight + flipboardView.getMeasuredWidth(), flipboardViewTop + flipboardView.getMeasuredHeight());
            // The account view sits directly above flipboardView, with an innerSpaceMini gap, and
            // extends to the right edge.
            accountView.layout(flipboardViewRight - innerSpace, flipboardViewTop - accountView.getMeasuredHeight() - innerSpaceMini, r, flipboardViewTop);
        } else {
            // In portrait, the grid starts below the top band that holds both views.
            gridTop = innerSpaceMini + bottomRowHeight;
            flipboardView.layout(innerSpaceMini, innerSpaceMini, flipboardView.getMeasuredWidth() + innerSpaceMini, innerSpaceMini + flipboardView.getMeasuredHeight());
            accountView.layout(innerSpaceMini, bottomRowHeight - accountView.getMeasuredHeight(), innerSpaceMini + accountView.getMeasuredWidth(), bottomRowHeight);
        }
        gridLayout.layout(0, gridTop, gridLayout.getMeasuredWidth(), gridTop + gridLayout.getMeasuredHeight());
        // The cover container shares the grid's top-left origin, so it covers the first tiles of
        // the grid.
        coverStoryContainer.layout(0, gridTop, coverStoryContainer.getMeasuredWidth(), gridTop + coverStoryContainer.getMeasuredHeight());
        toolbar.layout(0, b - toolbar.getMeasuredHeight(), toolbar.getMeasuredWidth(), b);
        handle.layout(r - handle.getMeasuredWidth(), t, r, t + handle.getMeasuredHeight());

        // The search box sits at the top, just to the left of the handle.
        searchBoxContainer.layout(r - handle.getMeasuredWidth() - searchBoxContainer.getMeasuredWidth(), t + searchBoxContainer.getPaddingTop(),
                r - handle.getMeasuredWidth() - searchBoxContainer.getPaddingRight(), t + searchBoxContainer.getPaddingTop() + searchBoxContainer.getMeasuredHeight());

        for (TOCSectionPreview preview : this.sectionPreviews) {
            int[] anchorLocation = AndroidUtil.getViewLocation(preview.getAnchor());
            int left;
            int top;
            // Position over icon.
            top = anchorLocation[1] + preview.getAnchor().getHeight() / 2 - preview.getMeasuredHeight() / 2 + preview.getPaddingTop();
            int bottom = anchorLocation[1] + preview.getAnchor().getHeight() / 2 + preview.getMeasuredHeight() / 2 - preview.getPaddingBottom();
            // Check overlay.
            if (top < gridLayout.getTop() + t) { // Above.
                top = anchorLocation[1] - preview.getPaddingTop();
            } else if (bottom > gridLayout.getBottom() + t) { // Below.
                top = anchorLocation[1] + preview.getAnchor().getHeight() - preview.getMeasuredHeight() + preview.getPaddingBottom();
            } else {
                // Otherwise the content is centered on the anchor: 140-60-10=70, which spans
                // 70..210 with the content at 80..200.
                top = anchorLocation[1] + preview.getAnchor().getHeight() / 2 - (preview.getMeasuredHeight() - preview.getPaddingTop() - preview.getPaddingBottom()) / 2 - preview.getPaddingTop();
            }
            // Position over icon.
            left = anchorLocation[0] + preview.getAnchor().getWidth() / 2 - preview.getMeasuredWidth() / 2 + preview.getPaddingLeft();
            int right = anchorLocation[0] + preview.getAnchor().getWidth() / 2 + preview.getMeasuredWidth() / 2 - preview.getPaddingRight();
            // Check overlay.
            if (left < gridLayout.getLeft()) { // Left.
                left = anchorLocation[0] - preview.getPaddingLeft();
            } else if (right > gridLayout.getRight()) { // Right.
                left = anchorLocation[0] + preview.getAnchor().getWidth() - preview.getMeasuredWidth() + preview.getPaddingRight();
            } else {
                left = anchorLocation[0] + preview.getAnchor().getWidth() / 2 - (preview.getMeasuredWidth() - preview.getPaddingLeft() - preview.getPaddingRight()) / 2 - preview.getPaddingLeft();
            }
            preview.layout(left, top, left + preview.getMeasuredWidth(), top + preview.getMeasuredHeight());
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The page takes the full size that it is offered.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int walkthroughSpacing = getResources().getDimensionPixelSize(R.dimen.toc_inter_padding);
        int spaceMini = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        handle.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        searchBoxContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        // Minimum cover width: handle plus search box, with some margin.
        int desiredCoverWidth = (int) ((handle.getMeasuredWidth() + searchBoxContainer.getMeasuredWidth()) * 1.1);

        int contentHeight;
        if (landscape) {
            // For example, a width of 1280 gives a cover of 320, unless the handle plus the search
            // box need more, and leaves 960 for the grid.
            coverWidth = (int) (width * 0.25);
            if (coverWidth < desiredCoverWidth) {
                coverWidth = desiredCoverWidth;
            }
            bottomRowHeight = height;
            contentHeight = height;
            width -= coverWidth;
        } else {
            // For example, a height of 1000 reserves 200 and leaves 1000-200-spaceMini for the
            // content, before the toolbar is subtracted.
            bottomRowHeight = (int) (height * 0.20);
            coverWidth = width;
            contentHeight = height - bottomRowHeight - spaceMini;
        }

        // In landscape, width has already been reduced by coverWidth, so the toolbar spans only
        // the grid side.
        toolbar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));

        contentHeight -= toolbar.getMeasuredHeight();

        int tileHeight;
        int tileWidth;
        if (landscape) {
            // N tiles take N-1 gaps; for example, a contentHeight of 700, a spacing of 10 and 3
            // rows give (700-20)/3=226.
            tileHeight = (contentHeight - walkthroughSpacing * (smallDimension - 1)) / smallDimension;
            tileWidth = (width - walkthroughSpacing * (bigDimension - 1)) / bigDimension;
        } else {
            tileHeight = (contentHeight - walkthroughSpacing * (bigDimension - 1)) / bigDimension;
            tileWidth = (width - walkthroughSpacing * (smallDimension - 1)) / smallDimension;
        }

        // The cover container is two tiles plus one gap wide and one tile tall; for example,
        // 313*2+10=636.
        coverStoryContainer.measure(MeasureSpec.makeMeasureSpec(tileWidth * 2 + walkthroughSpacing, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(tileHeight, MeasureSpec.EXACTLY));
        gridLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));

        // Both views are capped at coverWidth, so they fit in the side column or the top band.
        accountView.measure(MeasureSpec.makeMeasureSpec(coverWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        flipboardView.measure(MeasureSpec.makeMeasureSpec(coverWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));

        for (TOCSectionPreview preview : this.sectionPreviews) {
            // Each preview is sized to 1.5 times its anchor plus its padding, using the anchor's
            // size from the last layout.
            preview.measure(MeasureSpec.makeMeasureSpec(preview.getAnchor().getWidth() * 3 / 2 + preview.getPaddingLeft() + preview.getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(preview.getAnchor().getHeight() * 3 / 2 + preview.getPaddingTop() + preview.getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    public void onItemsAvailable(List<FeedItem> items) {
        // An empty list is ignored, and a null list throws here.
        if (!items.isEmpty()) {
            setProvenance(items);
        }
    }

    /**
     * Also called from setProvenance once the tile container supplies the view.
     */
    public void setCoverStoryProvenanceView(FLStaticTextView coverStoryProvenanceView) {
        this.coverStoryProvenanceView = coverStoryProvenanceView;
    }
}
