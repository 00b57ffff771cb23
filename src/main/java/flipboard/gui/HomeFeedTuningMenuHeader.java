/*
 * Draws the two-tile header of the tuning panel and keeps the tiles' selected state. A tap either
 * highlights the tapped tile and dims the other or clears both, then tells the listener the tapped
 * tile's state from before the tap. The tiles sit side by side at half the width each, below a
 * centered title, with a vertical line drawn between them while no tile is selected. Taps are
 * ignored while the transition listener built in the constructor reports a running layout
 * transition.
 */
package flipboard.gui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

/**
 * Header of the tuning menu with a "more" and a "less" tile.
 */
public class HomeFeedTuningMenuHeader extends FLViewGroup {

    public FLTextView titleView;

    public View showLessTile;

    public ImageView thumbDownIcon;

    public FLTextView lessTextView;

    public View showMoreTile;

    public ImageView thumbUpIcon;

    public FLTextView moreTextView;

    public View showMoreTileContentContainer;

    public View showLessContentContainer;

    public LayoutTransition.TransitionListener transitionListener;
    public HomeFeedTuningTileListener tileListener;
    public Paint linePaint;

    //Colors
    public int colorBlack;
    public int colorWhite;
    public int colorThumbTint;
    public int colorUnselectedTile;
    public int colorNotSelectedThumbTint;
    public int colorLessTileSelected;
    public int colorMoreTileSelected;

    /**
     * Set by the transition listener while the parent's layout transition runs; both tap handlers
     * do nothing while it is true.
     */
    public boolean inTransition;
    public boolean tileSelected;

    public HomeFeedTuningMenuHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTransitionListener();
        // Keeps linePaint non-null until the menu replaces it with its border paint.
        linePaint = new Paint();
    }

    public void resetTiles() {
        deselectTile(showLessTile, thumbDownIcon, lessTextView);
        deselectTile(showMoreTile, thumbUpIcon, moreTextView);
    }

    /**
     * Gives a tile the neutral look used when no tile is selected: the unselected background, the
     * normal thumb tint and black text.
     */
    public final void deselectTile(View tile, ImageView thumbImage, TextView thumbText) {
        tile.setSelected(false);
        tile.setBackgroundColor(colorUnselectedTile);
        thumbImage.setColorFilter(colorThumbTint);
        thumbText.setTextColor(colorBlack);
    }

    /**
     * A selected tile gets the given color with a white icon and text; an unselected tile styled
     * here is the dimmed partner of the selected one, with icon and text in the not-selected tint.
     */
    public final void styleTile(boolean selected, ImageView thumbImage, TextView thumbText, View tile, int tileColor) {
        tile.setSelected(selected);
        tile.setBackgroundColor(tileColor);
        if (selected) {
            thumbImage.setColorFilter(colorWhite);
            thumbText.setTextColor(colorWhite);
        } else {
            thumbImage.setColorFilter(colorNotSelectedThumbTint);
            thumbText.setTextColor(colorNotSelectedThumbTint);
        }
    }

    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);

        // draw the divider between the tiles while neither tile is selected
        if (!tileSelected) {
            // The line runs down the middle, from the top of the less tile's content container to
            // the depth of the taller container. Width 1080, tile top 60, container offset 16 and
            // containers 80 and 96 high give a line at x 540 from y 76 to 172.
            int startX = (getRight() - getLeft()) / 2;
            int startY = showLessTile.getTop() + showLessContentContainer.getTop();

            int height = Math.max(showLessContentContainer.getMeasuredHeight(), showMoreTileContentContainer.getMeasuredHeight());

            canvas.drawLine(startX, startY, startX, startY + height, linePaint);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int innerLeft = getPaddingLeft();
        int innerRight = w - getPaddingRight();
        int bottom = getPaddingTop();

        bottom += layoutTopAligned(titleView, bottom, innerLeft, innerRight, Gravity.CENTER);
        // Both tiles share the top below the title: the more tile on the left and the less tile on
        // the right.
        layoutTopAligned(showMoreTile, bottom, innerLeft, innerRight, Gravity.LEFT);
        layoutTopAligned(showLessTile, bottom, innerLeft, innerRight, Gravity.RIGHT);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // Each tile is exactly half the width, rounded down; a width of 1081 gives two tiles of
        // 540.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(w / 2, MeasureSpec.EXACTLY);
        measureChildNoMargins(showMoreTile, childWidthMeasureSpec, heightMeasureSpec);
        measureChildNoMargins(showLessTile, childWidthMeasureSpec, heightMeasureSpec);
        int lessHeight = getMeasuredHeightWithMargins(showLessTile);
        int moreHeight = getMeasuredHeightWithMargins(showMoreTile);

        // give both tiles the same height
        if (lessHeight != moreHeight) {
            // If one tile measures taller, both are measured again at exactly the larger height,
            // so heights of 180 and 200 become 200 each.
            int largerHeight = Math.max(lessHeight, moreHeight);
            measureChildNoMargins(showLessTile, childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(largerHeight, MeasureSpec.EXACTLY));
            measureChildNoMargins(showMoreTile, childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(largerHeight, MeasureSpec.EXACTLY));
        }

        measureChildNoMargins(titleView, widthMeasureSpec, heightMeasureSpec);
        // Only the less tile's height is added to the title's, since the tiles sit side by side at
        // the same height.
        setMeasuredDimension(w, sumHeightsWithMargins(showLessTile, titleView));
    }

    public void onMoreSelected() {
        if (!inTransition) {
            // determine the current state of the more tile
            boolean previouslySelected = showMoreTile.isSelected();
            // previouslySelected both picks the branch and is what the listener receives, so the
            // menu gets false when the more tile has just been selected.
            tileSelected = !previouslySelected;
            // invalidate makes dispatchDraw run again, so the divider line appears or disappears
            // with the new state.
            invalidate();

            // deselect the tiles if the more tile was previously selected else highlight the more tile
            if (previouslySelected) {
                resetTiles();
            } else {
                styleTile(true, thumbUpIcon, moreTextView, showMoreTile, colorMoreTileSelected);
                styleTile(false, thumbDownIcon, lessTextView, showLessTile, colorUnselectedTile);
            }

            if (tileListener != null) {
                tileListener.onShowMoreChanged(previouslySelected);
            }
        }
    }

    /**
     * Same as onMoreSelected with the tiles swapped: the less tile takes the less color and the
     * listener gets onShowLessChanged.
     */
    public void onLessSelected() {
        if (!inTransition) {
            // determine the current state of the less tile
            boolean previouslySelected = showLessTile.isSelected();
            tileSelected = !previouslySelected;
            invalidate();

            // deselect the tiles if the less tile was previously selected else highlight the less tile
            if (previouslySelected) {
                resetTiles();
            } else {
                styleTile(true, thumbDownIcon, lessTextView, showLessTile, colorLessTileSelected);
                styleTile(false, thumbUpIcon, moreTextView, showMoreTile, colorUnselectedTile);
            }

            if (tileListener != null) {
                tileListener.onShowLessChanged(previouslySelected);
            }
        }
    }

    public LayoutTransition.TransitionListener getTransitionListener() {
        return transitionListener;
    }

    public void setHomeFeedTuningTileListener(HomeFeedTuningTileListener listener) {
        this.tileListener = listener;
    }

    public interface HomeFeedTuningTileListener {
        void onShowMoreChanged(boolean more);

        void onShowLessChanged(boolean less);
    }

    /**
     * Called from the constructor, so getTransitionListener already returns this listener when the
     * parent menu registers it.
     */
    public final void initTransitionListener() {
        transitionListener = new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                inTransition = true;
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                inTransition = false;
            }
        };
    }
}
