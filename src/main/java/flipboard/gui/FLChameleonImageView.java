package flipboard.gui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import androidx.annotation.ColorRes;

import flipboard.app.R;
import flipboard.util.ColorFilterUtil;

/**
 * An image view that can be viewed with one color and then blend into another
 * for creating lists of check-boxes.
 *
 * Provides a possibility for mimicking selectors for images by specifying the
 * different color filters for different states.
 *
 * Can be set to use a single color if there is a single state to display.
 */
public class FLChameleonImageView extends ImageView implements Checkable {
    public ColorStateList colorStateList;
    public int normalColor = Color.GRAY;
    public int pressedColor = Color.DKGRAY;
    /**
     * Starts as gray and dark gray, copies taken at construction; later changes to normalColor do
     * not carry over.
     */
    public int checkedColor = normalColor;
    public int checkedPressedColor = pressedColor;

    public boolean hasBaseColor = false;
    public boolean hasPressedColor = false;
    public boolean hasCheckedColor = false;
    public boolean useSingleColor = false;

    public boolean checkedState = false;

    public static final int CHECKED_STATE_SET[] = { android.R.attr.state_checked };

    public FLChameleonImageView(Context context) {
        super(context);
        updateColors();
    }

    public FLChameleonImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet);
        updateColors();
    }
    
    public FLChameleonImageView(Context context, AttributeSet attributeSet, int defaultStyleId) {
        super(context, attributeSet, defaultStyleId);
        readAttributes(context, attributeSet);
        updateColors();
    }

    private void updateColors() {
        // No base color means no tinting at all.
        if (!hasBaseColor) {
            resetColors();
        } else if (useSingleColor) {
            setColorFilter(ColorFilterUtil.getColorFilter(normalColor));
        } else {
            // Missing pressed shades are derived at 67% of the alpha of their base.
            if (!hasPressedColor) {
                pressedColor = ColorFilterUtil.multiplyAlpha(normalColor, 0.67f);
                hasPressedColor = true;
            }
            if (!hasCheckedColor) {
                checkedPressedColor = ColorFilterUtil.multiplyAlpha(checkedColor, 0.67f);
                hasCheckedColor = true;
            }


            // Order matters: ColorStateList picks the first matching set, so the combined state
            // must precede its single states and the empty default comes last.
            int states[][] = new int[][] {
                    new int[] {android.R.attr.state_checked, android.R.attr.state_pressed}, // Checked and pressed
                    new int[] {android.R.attr.state_checked}, // Checked
                    new int[] {android.R.attr.state_pressed}, // Pressed
                    new int[] {} // Default
            };

            int colors[] = new int[] {checkedPressedColor, checkedColor, pressedColor, normalColor};
            colorStateList = new ColorStateList(states, colors);

            // Forces drawableStateChanged so the new list is applied at once.
            refreshDrawableState();
        }
    }

    public void resetColors() {
        colorStateList = null;

        hasBaseColor = false;
        hasPressedColor = false;
        hasCheckedColor = false;

        clearColorFilter();
    }
    
    public final void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.FLChameleonImageView);

            // Styleable indices 0 to 4 are, judging by use, checked, checked-pressed, normal,
            // pressed and single-color.
            useSingleColor = a.getBoolean(4, false);
            
            if (a.hasValue(2)) {
                normalColor = a.getColor(2, normalColor);
                hasBaseColor = true;
            }
            if (a.hasValue(3)) {
                pressedColor = a.getColor(3, pressedColor);
                hasPressedColor = true;
            }

            // Read unconditionally; without a value it falls back to the normal color.
            checkedColor = a.getColor(0, normalColor);
            if (a.hasValue(1)) {
                checkedPressedColor = a.getColor(1, checkedPressedColor);
                hasCheckedColor = true;
            }
            a.recycle();
        }
    }

    /**
     * Set the "pressed" image view effect to be a transition from the specified normalColor to the pressedColor
     *
     * @param normalColor
     * @param pressedColor
     */
    public void setNormalAndPressedColors(int normalColor, int pressedColor) {
        this.normalColor = normalColor;
        this.hasBaseColor = true;

        this.checkedColor = normalColor;
        this.pressedColor = pressedColor;
        this.hasPressedColor = true;
        this.checkedPressedColor = pressedColor;
        this.hasCheckedColor = true;

        updateColors();
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        // Single-color mode keeps the fixed filter from updateColors and ignores state.
        if (!useSingleColor && colorStateList != null) {
            setColorFilter(ColorFilterUtil.getColorFilter(colorStateList.getColorForState(getDrawableState(), normalColor)));
        }
    }

    /**
     * Set all states of the image view
     *
     * @param normalColor         - the normal color
     * @param checkedColor        - the checked (active) color
     * @param pressedColor        - the pressed (non-active) color
     * @param checkedPressedColor - the checked and pressed (active) color
     */
    public void setAllStateColors(int normalColor, int checkedColor, int pressedColor, int checkedPressedColor) {
        this.normalColor = normalColor;
        this.hasBaseColor = true;

        this.checkedColor = checkedColor;
        this.pressedColor = pressedColor;
        this.hasPressedColor = true;

        this.checkedPressedColor = checkedPressedColor;
        this.hasCheckedColor = true;

        updateColors();
    }

    /**
     * Set the normal and checked state to the specified colors
     *
     * @param normalColor  - the default state color
     * @param checkedColor - the checked state color
     */
    public void setNormalAndCheckedColors(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.hasBaseColor = true;
        this.checkedColor = checkedColor;
        // Clearing both flags makes updateColors derive pressed shades from the new colors.
        this.hasPressedColor = this.hasCheckedColor = false;

        updateColors();
    }

    /**
     * Set the normal and checked state to the specified colors
     *
     * @param normalColor  - the default state color resource id
     * @param checkedColor - the checked state color resource id
     */
    public void setNormalAndCheckedColorResources(@ColorRes int normalColor, @ColorRes int checkedColor) {
        setNormalAndCheckedColors(getResources().getColor(normalColor), getResources().getColor(checkedColor));
    }

    /**
     * Adds the checked state to the drawable state.
     */
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot for the checked state merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public boolean isChecked() {
        return checkedState;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checkedState = checked;
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!checkedState);
    }

    /**
     * Set all image states to the default (normal) state.
     */
    public void setDefaultColor(int defaultColor) {
        this.normalColor = defaultColor;
        this.hasBaseColor = true;
        this.checkedColor = normalColor;
        // Both pressed shades are derived again from the single default color.
        this.hasPressedColor = hasCheckedColor = false;

        updateColors();
    }

    public void setDefaultColorResource(@ColorRes int colorResourceId) {
        setDefaultColor(getResources().getColor(colorResourceId));
    }
}
