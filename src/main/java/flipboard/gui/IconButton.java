/*
 * A button view that shows an optional icon next to a text label, on a ripple background. The
 * constructor inflates and binds the child views, then applies XML styling: Barber fills the style
 * fields, and those values are pushed into the children. The icon and text fields are cleared once
 * they have been handed over. Layout either places the icon at the left with the text centered
 * across the whole width, or, when centerIconAndText is set, centers icon and text together as one
 * group. The background set by callers is kept separately and is wrapped with the pressed-color
 * ripple.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.service.FlipboardManager;
import flipboard.util.ColorFilterUtil;

import io.sweers.barber.Barber;

public class IconButton extends FLViewGroup {
    public ImageView iconImageView;
    public TextView textView;

    /**
     * Change this through setCenterIconAndTextTogether, which also requests a new layout.
     */
    public boolean centerIconAndText = false;

    /**
     * The background without decoration. The view's real background is this drawable wrapped in a
     * ripple, while getBackground returns this unwrapped one.
     */
    public Drawable background;

    public Drawable icon;
    public int textColor;
    public String text;
    public boolean allCaps;

    /**
     * -1 means XML gave no size, so the text view keeps its own size.
     */
    public int textSize = -1;

    public String fontName = "normal";

    public int pressedColor;

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
        // applyStyle must follow init, because it writes into the views that init binds.
        applyStyle(attrs);
    }

    public final void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.icon_button, this);

        ButterKnife.bind(this);
    }

    public final void applyStyle(AttributeSet attrs) {
        Barber.style(this, attrs, R.styleable.HeaderMenuButton);
        updateBackground();
        setIcon(icon);
        // From here on only the children hold the icon and text; the fields serve only as Barber's
        // input.
        icon = null;
        setText(text);
        text = null;
        setTextColor(textColor);
        if (textSize != -1) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        textView.setAllCaps(allCaps);
        if (!isInEditMode()) {
            FlipboardManager flipboardManager = FlipboardManager.instance;
            Typeface font = flipboardManager.getTypefaceByName(fontName);
            textView.setTypeface(font);
        }
    }

    @Override
    public Drawable getBackground() {
        return background;
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        // Setting the same drawable again does nothing, which avoids rebuilding the ripple.
        if (background != d) {
            background = d;
            updateBackground();
        }
    }

    public void setIcon(Drawable drawable) {
        iconImageView.setImageDrawable(drawable);
        // With no icon, the image view is set to GONE.
        iconImageView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setText(@StringRes int resId) {
        textView.setText(resId);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setCenterIconAndTextTogether(boolean centerIconAndText) {
        if (this.centerIconAndText != centerIconAndText) {
            this.centerIconAndText = centerIconAndText;
            requestLayout();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingStart = getPaddingLeft();
        int paddingEnd = getPaddingRight();
        int availableWidth = right - left - paddingEnd;
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int availableHeight = bottom - top - paddingBottom;

        if (centerIconAndText) {
            // Centers the icon and text as one group. For example, a bound of 200, padding 0 and
            // content 40 + 80 gives an offset of 40. The offset is measured from paddingStart.
            int centeredLeftOffset = paddingStart + (availableWidth - paddingStart - (getMeasuredWidthWithMargins(iconImageView) + getMeasuredWidthWithMargins(textView))) / 2;
            centeredLeftOffset += layoutLeftAligned(iconImageView, centeredLeftOffset, paddingTop, availableHeight, Gravity.CENTER_VERTICAL);
            layoutLeftAligned(textView, centeredLeftOffset, paddingTop, availableHeight, Gravity.CENTER_VERTICAL);
        } else {
            layoutLeftAligned(iconImageView, paddingStart, paddingTop, availableHeight, Gravity.CENTER_VERTICAL);
            // The text is centered across the whole inner width, not in the space after the icon.
            // This is why onMeasure reserves the icon's width on both sides.
            layoutCentered(textView, paddingStart, paddingTop, availableWidth, availableHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildNoMargins(iconImageView, widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidthWithMargins(iconImageView);
        if (!centerIconAndText) {
            // When icon and text are not grouped, the icon width is reserved twice, once per side,
            // so the centered text cannot overlap the icon. A 24 px icon with no margins reserves
            // 48.
            width *= 2;
        }
        // The reserved width is passed as already used, so the text gets what is left of the
        // spec's width.
        measureChildWithMargins(textView, widthMeasureSpec, width, heightMeasureSpec, 0);
        width += getMeasuredWidthWithMargins(textView);

        width += getPaddingLeft() + getPaddingRight();
        int height = Math.max(getMeasuredHeightWithMargins(iconImageView), getMeasuredHeightWithMargins(textView));
        height += getPaddingTop() + getPaddingBottom();

        // resolveSize keeps the wanted size within the parent's spec: an EXACTLY spec returns its
        // exact size, and an AT_MOST spec returns the smaller of the two values.
        setMeasuredDimension(ViewGroup.resolveSize(width, widthMeasureSpec), ViewGroup.resolveSize(height, heightMeasureSpec));
    }

    public final void updateBackground() {
        // super is called directly, so the overridden setBackgroundDrawable does not store the
        // wrapped drawable as background.
        super.setBackgroundDrawable(ColorFilterUtil.addRippleEffect(background, pressedColor));
    }
}
