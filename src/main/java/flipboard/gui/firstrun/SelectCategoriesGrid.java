package flipboard.gui.firstrun;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import flipboard.cn.R;
import flipboard.gui.FLStaticTextView;
import flipboard.model.Category;
import flipboard.model.FirstRunSection;

/**
 * One page of the first-launch category picker: the category tiles in rows of three, in the order
 * they are added. The static helpers draw a tile's selected state.
 */
public class SelectCategoriesGrid extends GridLayout {
    private static final int COLUMNS = 3;

    /** When true the pickers leave out each tile's overlay image. */
    public boolean hideOverlays;

    public SelectCategoriesGrid(Context context) {
        this(context, null);
    }

    public SelectCategoriesGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(COLUMNS);
    }

    /**
     * A selected tile shows the section's selected image in its overlay and an unselected one its
     * mask image; a name with no drawable of that name leaves the overlay as it is.
     */
    public static void updateTile(Context context, View tile, FLStaticTextView title, FirstRunSection section, boolean selected) {
        updateSelected(tile, title, selected);
        ImageView overlay = (ImageView) tile.findViewById(R.id.first_run_tile_overlay);
        String imageName = selected ? section.selectedImageName : section.maskImageName;
        if (overlay != null && imageName != null) {
            int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
            if (id != 0) {
                overlay.setImageResource(id);
            }
        }
    }

    public static void updateTileSelection(Context context, View tile, FLStaticTextView title, Category category, boolean selected) {
        updateSelected(tile, title, selected);
    }

    private static void updateSelected(View tile, FLStaticTextView title, boolean selected) {
        tile.setSelected(selected);
        if (title != null) {
            title.setSelected(selected);
        }
    }
}
