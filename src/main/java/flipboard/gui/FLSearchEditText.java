/*
 * EditText for search input that shows a clear button as its right compound drawable while text is
 * present and empties the field when that button is tapped. Construction reads the typeface and
 * style flags from XML, then attaches a text watcher that calls updateClearIcon on each change, so
 * the icon follows the text. The view listens to its own touches, swapping in the pressed icon on
 * down and clearing the text on other actions inside the icon's area. A back-key release seen
 * before the IME is reported to an optional listener.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import flipboard.cn.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;

/**
 * FLSearchEditText is {@link EditText} with a clear button and custom typeface.
 */
public class FLSearchEditText extends EditText implements FLTextIntf, View.OnTouchListener {
    public Drawable clearIcon;
    public Drawable clearIconPressed;

    /**
     * About 11dp converted to pixels at construction; used as the drawable padding and to widen
     * the touch band around the clear icon.
     */
    public final int iconPadding = AndroidUtil.dpToPx(getContext(), 11f);

    // use Input style resources
    public boolean useInputStyle;
    /**
     * Read from XML; while false, updateClearIcon never adds or removes the icon.
     */
    public boolean showClearButton;

    public OnKeyBoardCloseListener keyBoardCloseListener;

    public FLSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public void applyClearIcon(boolean pressed) {
        // create icons once
        if (clearIcon == null) {
            // Both drawables are built together and sized to the normal icon's intrinsic height as
            // a square, so the pressed icon draws at the same size.
            clearIcon = ResourcesCompat.getDrawable(getResources(), useInputStyle ? R.drawable.input_clear : R.drawable.icon_clear, null);
            int clearSize = clearIcon.getIntrinsicHeight();
            clearIcon.setBounds(0, 0, clearSize, clearSize);

            clearIconPressed = ResourcesCompat.getDrawable(getResources(), useInputStyle ? R.drawable.input_clear_down : R.drawable.icon_clear_down, null);
            clearIconPressed.setBounds(0, 0, clearSize, clearSize);
        }
        setCompoundDrawablePadding(iconPadding);
        // Only the right slot (index 2) changes; the left, top and bottom drawables are kept.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], pressed ? clearIconPressed : clearIcon, getCompoundDrawables()[3]);
    }

    public void initView(Context context, AttributeSet attrs) {
        AndroidUtil.setupTextPaint(context, getPaint());

        if (attrs != null) {
            readAttributes(context, attrs);
        }

        this.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {

                updateClearIcon();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        this.setOnTouchListener(this);
        // Called once here so text already present at construction shows the icon.
        updateClearIcon();

        // When XML gives no IME action id, the search action is set with the add_more_search_title
        // label.
        if (this.getImeActionId() == 0) {
            this.setImeActionLabel(this.getResources().getString(R.string.add_more_search_title), EditorInfo.IME_ACTION_SEARCH);
        }
    }

    /**
     * Reads the font and clear-button attributes specified in XML.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta;

        ta = context.obtainStyledAttributes(attrs, R.styleable.FLTextFont);
        String style = ta.getString(0);

        // fall back to android:textStyle to choose between bold and normal
        if (style == null) {
            if (attrs != null) {
                // The raw value is matched against 0x1 (bold) and 0x3 (bold|italic); any other
                // value, or none, gives normal.
                String sXmlStyle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
                style = (sXmlStyle != null && (sXmlStyle.equals("0x1") || sXmlStyle.equals("0x3"))) ? "bold" : "normal";
            } else {
                style = "normal";
            }

        }
        this.setTypeface(FlipboardManager.instance.getTypefaceByName(style));
        ta.recycle();

        // grab other attributes
        ta = context.obtainStyledAttributes(attrs, R.styleable.FLSearchInput);
        // Indices 0 and 1 follow the attribute order of the FLSearchInput styleable; both default
        // to false.
        this.useInputStyle = ta.getBoolean(0, false);
        this.showClearButton = ta.getBoolean(1, false);
        ta.recycle();
    }

    public void removeClearIcon() {
        this.setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
    }

    public void updateClearIcon() {
        if (showClearButton) {
            // Empty text removes the icon; otherwise the unpressed icon is applied, which also
            // undoes a pressed icon once the text changes.
            if (this.getText().toString().equals("")) {
                removeClearIcon();
            } else {
                applyClearIcon(false);
            }
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event) {
        // Back key released: notify the listener
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP) {
            if (keyBoardCloseListener != null) {
                keyBoardCloseListener.onKeyBoardClose();
            }
        }

        // The event is still passed on, so the keyboard closes as usual.
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, @NonNull MotionEvent event) {
        if (this.getCompoundDrawables()[2] != null) {
            // x must lie right of the icon's left edge inside the right padding; y must lie in a
            // band of icon height plus iconPadding centered vertically, e.g. height 120, icon 48,
            // padding 33 gives 19 < y < 100.
            boolean tappedX =
                    event.getX() > (this.getWidth() - this.getPaddingRight() - clearIcon.getIntrinsicWidth())
                            && event.getY() > (this.getHeight() - clearIcon.getIntrinsicHeight() - iconPadding) / 2
                            && event.getY() < (this.getHeight() + clearIcon.getIntrinsicHeight() + iconPadding) / 2;

            if (tappedX) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    applyClearIcon(true);
                } else {
                    // Any other action inside the area, such as move or up, clears the text; the
                    // watcher then removes the icon.
                    this.setText("");
                }
            }
        }
        // Returns false so EditText still handles the touch, for cursor and focus.
        return false;
    }

    @Override
    public void setTextSizeWithUnit(int unit, int size) {
        // The size is converted to pixels here, and the converted value is then applied as
        // raw pixels.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                TypedValue.applyDimension(unit, (float) size, getContext().getResources().getDisplayMetrics()));
    }

    public void setKeyBoardCloseListener(OnKeyBoardCloseListener keyBoardCloseListener) {
        this.keyBoardCloseListener = keyBoardCloseListener;
    }

    public interface OnKeyBoardCloseListener {
        void onKeyBoardClose();
    }
}
