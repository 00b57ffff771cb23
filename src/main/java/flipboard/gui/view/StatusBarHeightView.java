/*
 * Reserves room for the system status bar, whose height comes from the platform's
 * status_bar_height dimension. In layoutMode 0, the default and the only mode when no attributes
 * are given, the view measures to exactly that height. In mode 1 it lays out as a normal
 * LinearLayout with that height as its top padding.
 */
package flipboard.gui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import flipboard.app.R;

public class StatusBarHeightView extends LinearLayout {

    public int statusBarHeight = 0;
    public int layoutMode = 0;

    public StatusBarHeightView(Context context) {
        super(context);
        initAttributes(null);
    }

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public final void initAttributes(@Nullable AttributeSet attrs) {

        // 获取 statusBarHeight
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the platform resource is not found, the height stays 0 and mode 0 gives an empty
        // strip.
        if (resId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resId);
        }

        if (null != attrs) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StatusBarHeightView);
            layoutMode = a.getInt(0, 0);
            a.recycle();
        }


        if (layoutMode == 1) {
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (layoutMode == 0) {

            int width = getDefaultSize(getSuggestedMinimumWidth(),
                    widthMeasureSpec);
            setMeasuredDimension(width, statusBarHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
