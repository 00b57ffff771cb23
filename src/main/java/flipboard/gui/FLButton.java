/*
 * Button whose typeface name comes from its FLButton styleable attribute, or else from the android
 * textStyle bold flag, and is looked up through FlipboardManager. Once attached, it enlarges its
 * touch area by a dimension on every side through a TouchDelegate set on its parent.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;

import flipboard.cn.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;

/**
 * Button with support for custom typefaces
 */
public class FLButton extends Button {
    public FLButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        applyCustomTypeface(attributeSet);
        AndroidUtil.setupPaint(context, getPaint());
    }

    public final void applyCustomTypeface(AttributeSet attributeSet) {
        TypedArray a = getContext().obtainStyledAttributes(attributeSet, flipboard.app.R.styleable.FLButton);
        String typeface;
        // Reads textAllCaps as raw text; anything other than "true" (case ignored), including
        // absent or no attributes at all (a button made in code), turns caps off.
        setAllCaps(Boolean.valueOf(attributeSet == null ? null : attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "textAllCaps")));
        // Index 0 of the styleable holds the typeface name, and the array is recycled right after
        // it is read.
        typeface = a.getString(0);
        a.recycle();
        if (typeface == null) {
            String styleAttribute = attributeSet == null ? null : attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
            // The compiled textStyle value "0x1" means bold and "0x3" means bold and italic; both
            // map to "bold", because only a name is looked up and italic is dropped.
            if (styleAttribute != null && (styleAttribute.equals("0x1") || styleAttribute.equals("0x3"))) {
                typeface = "bold";
            } else {
                typeface = "normal";
            }
        }
        // In the layout editor the lookup is skipped and the default typeface is kept.
        if (!isInEditMode()) {
            setTypeface(FlipboardManager.instance.getTypefaceByName(typeface));
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a View parent can hold a TouchDelegate.
        if (!isInEditMode() && View.class.isInstance(getParent())) {
            final int padding = getResources().getDimensionPixelSize(R.dimen.button_hitPadding);
            final FLButton button = this;
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    Rect bounds = new Rect();
                    button.getHitRect(bounds);
                    // Pads the hit rect, which is in the parent's coordinates. A padding of 10
                    // turns (0, 0, 100, 40) into (-10, -10, 110, 50).
                    bounds.right = bounds.right + padding;
                    bounds.left = bounds.left - padding;
                    bounds.top = bounds.top - padding;
                    bounds.bottom = bounds.bottom + padding;

                    TouchDelegate touchDelegate = new TouchDelegate(bounds, button);

                    ((View) button.getParent()).setTouchDelegate(touchDelegate);
                }
            });
        }
    }
}
