/*
 * A full-screen overlay that places a hint view next to an anchor view. show must run before
 * measuring and layout, since it sets the anchor and content those passes read. It then adds the
 * content and attaches the overlay to the activity. onMeasure caps the content to about half the
 * overlay, and onLayout puts it below or above the anchor, centred horizontally. dismiss fades the
 * overlay out and removes it from its parent when the fade ends.
 */
package flipboard.gui.hints;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import flipboard.cn.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;

public class EducationHintView extends ViewGroup {

    public final int spacing;

    public View anchorView;
    public View contentView;

    public EducationHintView(Context context) {
        super(context);
        Resources resources = context.getResources();
        spacing = resources.getDimensionPixelSize(R.dimen.item_space);
    }

    public void dismiss() {
        animate()
                .alpha(0)
                .setDuration(300)
                .start();
        // Removal is posted with the same 300 delay as the fade, and the parent check skips it if
        // the overlay is already detached.
        FlipboardManager.instance.postToHandlerDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(EducationHintView.this);
                }
            }
        }, 300);
    }

    public void show(Activity activity, View anchorView, View contentView) {
        this.anchorView = anchorView;
        this.contentView = contentView;
        addView(contentView);
        activity.addContentView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int topLeftX = 0;
        int topLeftY = 0;

        // The second entry of the anchor's location is used as its top edge and compared with this
        // overlay's height.
        int[] anchorPosition = AndroidUtil.getLocation(anchorView);
        int height = b - t;
        // place the hint below the anchor when it sits in the upper half, otherwise above it
        if (anchorPosition[1] < height/2) {
            // Example: with a 1800 px overlay, an anchor top of 400 that is 100 tall and spacing
            // 20, the hint goes below at 400 + 100 + 20 = 520.
            topLeftY = anchorPosition[1] + anchorView.getMeasuredHeight() + spacing;
        } else {
            // Above the anchor, the hint's bottom edge sits spacing pixels over the anchor's top.
            topLeftY = anchorPosition[1] - spacing - contentView.getMeasuredHeight();
        }

        topLeftX = (width - contentView.getMeasuredWidth()) / 2;
        contentView.layout(topLeftX, topLeftY, topLeftX + contentView.getMeasuredWidth(), topLeftY + contentView.getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Width is the smaller of the overlay less spacing on both sides and the hint's maximum
        // width resource.
        int maxWidth = Math.min(width - spacing*2, getResources().getDimensionPixelSize(R.dimen.education_hint_max_width));
        // Example: a 1800 px overlay, spacing 20 and a 100 px anchor give 900 - 40 - 50 = 810 px
        // at most.
        int maxHeight = height/2 - spacing*2 - anchorView.getMeasuredHeight()/2;
        contentView.measure(
                MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        );
    }
}
