/*
 * Lays out magazine tiles in a fixed three-column grid whose tiles are sized from the view's width
 * with a 4:5 shape. setMagazines rebuilds every child from a list: it caps the tile count at
 * NUM_MAX_TILES and, when the list is longer and overflow is enabled, turns the last slot into an
 * overflow tile. onMeasure computes the shared spacing and tile size that onLayout then uses to
 * place each child by its index. setOverflow and setMaxRows only change fields, so they must be
 * called before setMagazines to take effect.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.model.Image;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.ActivityUtil;
import flipboard.util.Load;

import java.util.List;

/**
 * Displays magazines as a grid of tiles, three per row, with an optional overflow tile.
 */
public class StaticMagazineGrid extends FLViewGroup {
    private static final int NUM_COLUMNS = 3;
    /**
     * Changed by setMaxRows; the default allows four full rows.
     */
    public int NUM_MAX_TILES = 12;
    public String imageUrl;
    public int spacing;
    public int tileWidth;
    public int tileHeight;
    public View.OnClickListener overflowListener;
    /**
     * Read by setMagazines; set through setOverflow.
     */
    public boolean showOverflow  = false;

    public StaticMagazineGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverflow(boolean showOverflowTile, @Nullable View.OnClickListener listener) {
        showOverflow = showOverflowTile;
        overflowListener = listener;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        int y = getPaddingTop();

        int numChildren = getChildCount();
        // Index order fixes the position: child 4 goes to column 1, row 1, offset by one tile plus
        // one spacing on each axis.
        for (int i = 0; i < numChildren; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            int column = i % NUM_COLUMNS;
            int row = i / NUM_COLUMNS;
            int cx = x + (column * (childWidth + spacing));
            int cy = y + (row * (childHeight + spacing));

            child.layout(cx, cy, cx + childWidth, cy + childHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int numChildren = getChildCount();


        // spacing is also read by onLayout, so layout relies on a measure pass having run first.
        spacing = AndroidUtil.dpToPx(getContext(), 2f);
        // Three columns leave two gaps; with a width of 300 and a spacing of 4 each tile is (300 -
        // 8) / 3 = 97 pixels wide, rounded down.
        tileWidth = (width - spacing * 2) / NUM_COLUMNS;
        // Dividing by 4/5 makes tiles taller than wide: 97 wide gives 121 high.
        tileHeight = (int) (tileWidth / (4f / 5f));

        for (int i = 0; i < numChildren; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(tileWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(tileHeight, MeasureSpec.EXACTLY));
        }

        // Rounds the row count up: 7 children give (7 + 2) / 3 = 3 rows, so the height is 3 * 121
        // + 2 * 4 = 371.
        int numRows = (numChildren + (NUM_COLUMNS - 1)) / NUM_COLUMNS;
        // With zero children there are no gaps, so the height is zero.
        final int height = (numRows * tileHeight) + (Math.max(0, numRows - 1) * spacing);

        setMeasuredDimension(width, height);
    }

    public void setMagazines(List<Magazine> magazines) {
        // Every call discards the old tiles and rebuilds the grid from the list.
        removeAllViews();
        boolean fullyRendered = true;
        int numTiles = Math.min(NUM_MAX_TILES, magazines.size());
        // With 14 magazines, 12 tiles allowed and overflow on, 11 magazine tiles are built and the
        // twelfth slot holds the overflow tile.
        if (magazines.size() > NUM_MAX_TILES && showOverflow) { // leave space for overflow
            fullyRendered = false;
            numTiles -= 1;
        }

        for (int i = 0; i < numTiles; i++) {
            final Magazine magazine = magazines.get(i);
            addMagazineTile(magazine, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    ActivityUtil.INSTANCE.openMagazine(getContext(), magazine, "social_card");
                }
            });
        }

        if (!fullyRendered) {
            // The overflow tile shows the image of the first magazine left out.
            addOverflowTile(magazines.get(numTiles).image, overflowListener);
        }
    }

    public final void addMagazineTile(Magazine m, OnClickListener listener) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.magazine_tile, null, false);
        addView(v);
        FLMediaView thumbnailView = v.findViewById(R.id.magazine_tile_image);
        // Magazines without an image get the default magazine image URL from the config.
        if (m.image == null) {
            imageUrl = FlipboardManager.instance.getConfig().DefaultMagazineImageURLString;
        } else {
            imageUrl = m.image.getBestFitUrl(thumbnailView.getMeasuredWidth(), thumbnailView.getMeasuredHeight());
        }
        Load.with(getContext()).load(imageUrl).into(thumbnailView);

        FLTextView title = v.findViewById(R.id.magazine_tile_title);
        title.setText(m.title);

        v.setTag(m);
        v.setOnClickListener(listener);
    }

    public final void addOverflowTile(@Nullable Image image, @Nullable OnClickListener listener) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.related_magazine_overflow_tile, null, false);
        addView(v);

        if (image != null) {
            FLMediaView thumbnail = v.findViewById(R.id.magazine_tile_image);
            Load.with(getContext()).load(image.getBestFitUrl(v.getMeasuredWidth(), v.getMeasuredHeight())).into(thumbnail);
        }

        if (listener != null) {
            v.setOnClickListener(listener);
        }
    }

    public void setMaxRows(int rows) {
        // Takes effect on the next setMagazines call; it does not rebuild the current tiles.
        NUM_MAX_TILES = rows * NUM_COLUMNS;
    }
}
