/*
 * RelativeLayout whose addView and addViewInLayout paths pass each child's layout params to
 * ensureRelativeParams before adding the child, and then hand the same params to the superclass
 * unchanged. A static flag records, when the class loads, whether the default locale's language
 * starts with "ar".
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import java.util.Locale;

public class FLRelativeLayout extends RelativeLayout {
    /**
     * Set once in the static block; a later change of the default locale does not update it.
     */
    public static boolean isRtl;

    static {
        isRtl = Locale.getDefault().getLanguage().startsWith("ar");
    }

    public FLRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FLRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public void addView(@NonNull View child, int index, @NonNull ViewGroup.LayoutParams params) {
        ensureRelativeParams(params);
        super.addView(child, index, params);
    }

    @Override
    public boolean addViewInLayout(@NonNull View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        ensureRelativeParams(params);
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    /**
     * Only checks the type of the params; the layout rules are left unchanged.
     */
    @TargetApi(17)
    public final void ensureRelativeParams(ViewGroup.LayoutParams p) {
        boolean isRelative = p instanceof RelativeLayout.LayoutParams;
    }
}
