/*
 * Adapts any View to FlippableChild as a single page: it reports page 0 of 0, ignores the page
 * setters, draws the whole view whatever page is asked for, and takes its size from the view.
 */
package flipboard.app.flipping;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A wrapper that allows you to treat another View as an FlippableChild.
 *
 * @see FlippableChild
 */
public class FlippableChildWrapper implements FlippableChild {
    public View view;

    public FlippableChildWrapper(@NonNull View view) {
        this.view = view;
    }

    @Override
    public void setNextViewIndex(int index) {
        // no-op
    }

    @Override
    public void setCurrentPage(int pageNum) {
        // no-op
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public int getWidth() {
        return view.getWidth();
    }

    @Override
    public int getHeight() {
        return view.getHeight();
    }

    @Override
    public void drawPage(Canvas canvas, int pageNum) {
        view.draw(canvas);
    }

    @Override
    public View getView() {
        return view;
    }
}
