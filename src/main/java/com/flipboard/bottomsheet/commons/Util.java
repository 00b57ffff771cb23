package com.flipboard.bottomsheet.commons;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Helpers of the sheet views.
 */
public class Util {

    /** A rectangular outline of the given size, so a sheet view casts its elevation shadow. */
    public static class ShadowOutline extends ViewOutlineProvider {

        private final int width;
        private final int height;

        public ShadowOutline(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRect(0, 0, width, height);
        }
    }
}
