// Stand-in for ViewTooltip (com.github.florent37.viewtooltip, not on Maven Central): only the
// tooltip view the caller keeps a handle to; close takes it off the screen.
package com.github.florent37.viewtooltip;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewTooltip {
    public static class TooltipView extends FrameLayout {
        public TooltipView(Context context) {
            super(context);
        }

        public void close() {
            if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        }
    }
}
