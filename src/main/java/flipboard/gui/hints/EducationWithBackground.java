/*
 * A container that stretches a background child over its measured size and puts a main child,
 * centred horizontally, on the bottom padding line. ButterKnife binds both children in
 * onFinishInflate, so measuring and layout need inflation to be finished.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import flipboard.cn.R;

public class EducationWithBackground extends ViewGroup {

    public View background;
    public View main;

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Turning off clip-to-padding lets children draw into the padding area.
        setClipToPadding(false);
        ButterKnife.bind(this);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        background.layout(0, 0, background.getMeasuredWidth(), background.getMeasuredHeight());

        // mainRight holds a y value, height less bottom padding, and is used as main's bottom
        // edge.
        int mainRight = height - getPaddingBottom();
        int mainLeft = (width - main.getMeasuredWidth()) / 2;
        main.layout(mainLeft, mainRight - main.getMeasuredHeight(), mainLeft + main.getMeasuredWidth(), mainRight);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        background.measure(widthMeasureSpec, heightMeasureSpec);

        int maxWidth = Math.min(width - getPaddingLeft() - getPaddingRight(), getResources().getDimensionPixelSize(R.dimen.education_max_width));
        int mainWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        // The same exact spec is used for both axes, so main is square; e.g. a width of 1080, side
        // padding of 48 each and a 600 resource give min(984, 600) = 600 by 600.
        main.measure(mainWidthSpec, mainWidthSpec);

        this.setMeasuredDimension(width, height);
    }

    public EducationWithBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
