/*
 * A MaterialEditText that sets the app's paint and a named typeface from XML attributes, and can
 * show a clear icon at the right edge while it holds text. A text watcher shows or hides the icon
 * as the content changes, and the view listens to its own touches to spot taps on that icon, which
 * empty the field. Validation can run quietly, returning only the result, or through the parent's
 * validate, which can show errors.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import flipboard.cn.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;

public class FLEditText extends MaterialEditText implements FLTextIntf, View.OnTouchListener {

    /**
     * 11dp, used as the compound drawable padding and added to the icon's height to form the
     * vertical tap band.
     */
    public final int iconPadding = AndroidUtil.dpToPx(getContext(), 11f);
    public Drawable clearIcon;
    public Drawable clearIconPressed;
    /**
     * Read from the FLEditText styleable, default false; when false, updateClearIcon never shows
     * or hides the icon.
     */
    public boolean clearable;

    public FLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Runs the validators in order and stops at the first failure without showing any error; with
     * no validators it returns true.
     */
    public boolean isValid() {
        if (super.getValidators() != null && !super.getValidators().isEmpty()) {
            final CharSequence text = getText();
            final boolean isEmpty = text.length() == 0;

            for (METValidator validator : super.getValidators()) {
                if (!validator.isValid(text, isEmpty)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Checks the validators; the failing validator's message is shown only when showErrors is set. */
    public boolean validate(boolean showErrors) {
        return showErrors ? validate() : isValid();
    }

    public void init(Context context, AttributeSet attrs) {
        // In the layout editor preview init returns at once, so no paint, typeface, watcher or
        // touch setup takes place.
        if (isInEditMode()) {
            return;
        }

        AndroidUtil.setupPaint(context, getPaint());
        if (attrs != null) {
            readStyleAttributes(context, attrs);
        }

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setOnTouchListener(this);
        // Brings the icon in line with any text already in the field.
        updateClearIcon();

        setAccentTypeface(FlipboardManager.instance.normalTypeface);
    }

    @Override
    public void setTextSizeWithUnit(int unit, int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics()));
    }

    public void showClearIcon(boolean pressed) {
        // Both drawables are made on first use from the same resource, with square bounds of the
        // intrinsic height.
        if (clearIcon == null) {
            clearIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.edittext_clear, null);
            int iconsize = clearIcon.getIntrinsicHeight();
            clearIcon.setBounds(0, 0, iconsize, iconsize);
            clearIconPressed = ResourcesCompat.getDrawable(getResources(), R.drawable.edittext_clear, null);
            clearIconPressed.setBounds(0, 0, iconsize, iconsize);
        }

        setCompoundDrawablePadding(iconPadding);
        // Only the right (end) slot changes; left, top and bottom drawables are kept.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], pressed ? clearIconPressed : clearIcon, getCompoundDrawables()[3]);
    }

    public void hideClearIcon() {
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
    }

    public void updateClearIcon() {
        if (clearable) {
            if (getText().toString().equals("")) {
                hideClearIcon();
            } else {
                showClearIcon(false);
            }
        }
    }

    public final void readStyleAttributes(Context context, AttributeSet attrs) {
        String textStyle;
        TypedArray a = context.obtainStyledAttributes(attrs, flipboard.app.R.styleable.FLTextStyle);
        textStyle = a.getString(0);

        // Fallback to ensure font style:
        if (textStyle == null) {
            // Reads the raw android:textStyle value; 0x1 (bold) and 0x3 (bold plus italic) both
            // map to bold, and anything else maps to normal.
            String s = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
            if (s != null && (s.equals("0x1") || s.equals("0x3"))) {
                textStyle = "bold";
            } else {
                textStyle = "normal";
            }
        }
        setTypeface(FlipboardManager.instance.getTypefaceByName(textStyle));
        a.recycle();

        a = context.obtainStyledAttributes(attrs, flipboard.app.R.styleable.FLEditText);
        clearable = a.getBoolean(1, false);
        // Index 2 says whether to show the underline, so it is inverted for setHideUnderline.
        setHideUnderline(!a.getBoolean(2, false));
        a.recycle();
    }

    @Override
    public boolean onTouch(View view, @NonNull MotionEvent motionEvent) {
        // No right drawable means the clear icon is hidden, so touches are not checked.
        if (getCompoundDrawables()[2] == null) {
            return false;
        }
        // The tap area is the icon's width inside the right padding and a band centred vertically;
        // e.g. height 100, icon 48 and padding 33 give y from 9 to 90 by integer division.
        if (motionEvent.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            if (motionEvent.getY() > (getHeight() - clearIcon.getIntrinsicHeight() - iconPadding) / 2 &&
                    motionEvent.getY() < (getHeight() + clearIcon.getIntrinsicHeight() + iconPadding) / 2) {
                // Down shows the pressed icon; any later action inside the area, such as up or
                // move, clears the text.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    showClearIcon(true);
                } else {
                    setText("");
                }
            }
        }
        // Always returns false so normal touch handling still runs.
        return false;
    }
}
