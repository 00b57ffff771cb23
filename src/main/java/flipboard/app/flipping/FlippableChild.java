package flipboard.app.flipping;

import android.graphics.Canvas;
import android.view.View;

/**
 * Something the flip engine can show as one page (or several sub-pages) and draw into a bitmap.
 *
 * @see FlippableChildWrapper
 */
public interface FlippableChild {
    /** Tells the child which of its sub-pages a flip will show next. */
    void setNextViewIndex(int index);

    void setCurrentPage(int pageNum);

    int getCurrentPage();

    int getPageCount();

    int getWidth();

    int getHeight();

    /** Draws the given sub-page into the canvas; a single-page child draws itself whole. */
    default void drawPage(Canvas canvas, int pageNum) {
        drawWithScrubber(canvas, 0);
    }

    /** Draws the page together with anything laid over it (a page scrubber, for one). */
    default void drawWithScrubber(Canvas canvas, int expand) {
        getView().draw(canvas);
    }

    /** Draws the given sub-page into the canvas of the container that holds this child. */
    default void drawToCanvas(Canvas canvas, int pageNum) {
        drawPage(canvas, pageNum);
    }

    View getView();
}
