package flipboard.gui;

public interface FLTextIntf {

    /**
     * Set the specified size to the TextView.
     *
     * @param unit Can be one of TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_SP
     */
    void setTextSizeWithUnit(int unit, int size);

    void setText(CharSequence text);

    CharSequence getText();

    void setTextColor(int color);

    float getTextSize();

    void setVisibility(int visibility);

    void setShadowLayer(float sharowRadius, float x, float y, int color);

}
