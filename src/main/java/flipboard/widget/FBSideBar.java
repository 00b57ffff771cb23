/*
 * Draws a vertical index strip, A–Z by default, against the view's right edge and turns touches on
 * it into item selections. onMeasure derives row height, column width, the hit rectangle and the
 * first baseline from the paint's font metrics. onDraw and onTouchEvent both read those values, so
 * a layout pass must happen before either. A touch maps its y to a clamped row through indexAt and
 * notifies the listener either at once or only on release, depending on lazyRespond. While a
 * finger is down, a popup inflated from popupLayout is measured, laid out and painted beside the
 * selected row.
 */
package flipboard.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import flipboard.cn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A side bar view acts like user list, can scroll quickly by this.
 */
public class FBSideBar extends View {

    /**
     * When true, the listener hears only the final row on release or cancel, not each row passed
     * during the touch.
     */
    public boolean lazyRespond;
    public int textColor;
    public float textSize;
    public int textAlign;
    public String[] indexItems;
    public float baseY;
    public int popupLayout;
    public boolean touching = false;
    public boolean addSearch;
    /**
     * -1 means no row is highlighted.
     */
    public int selectedIndex = -1;
    public float totalHeight;
    public float maxTextWidth;
    public float itemHeight;
    public float touchY = -1;
    /**
     * Hit rectangle set in onMeasure; a touch-down outside it is ignored.
     */
    public RectF bounds = new RectF();
    public Paint paint;
    public OnSelectIndexItemListener listener;
    public LayoutInflater inflater;
    public View popupView;
    public DisplayMetrics displayMetrics;

    public FBSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FBSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        displayMetrics = context.getResources().getDisplayMetrics();
        // Attribute indices used here: 0 addSearch, 1 lazyRespond, 2 popupLayout, 3 textAlign, 4
        // textColor, 5 textSize (default 10sp).
        TypedArray a = context.obtainStyledAttributes(attrs, flipboard.app.R.styleable.FBSideBar);
        lazyRespond = a.getBoolean(1, false);
        textColor = a.getColor(4, Color.GRAY);
        textSize = a.getDimension(5, spToPx(10));
        textAlign = a.getInt(3, 0);
        addSearch = a.getBoolean(0, false);
        popupLayout = a.getResourceId(2, R.layout.layout_side_bar_popup_default);
        a.recycle();
        indexItems = LETTERS;
        // Must follow the attribute reads, since initPaint copies textColor, textSize and
        // textAlign into the paint.
        initPaint();
        inflater = LayoutInflater.from(context);
        // Inflating against a throwaway parent without attaching gives the popup root layout
        // params from its XML; drawPopup reads getLayoutParams() when measuring.
        FrameLayout frameLayout = new FrameLayout(context);
        popupView = inflater.inflate(popupLayout, frameLayout, false);
    }

    /**
     * 设置字体的颜色
     */
    public void setTextColor(int color) {
        textColor = color;
        paint.setColor(color);
        invalidate();
    }

    /**
     * 设置字体的大小
     *
     * @param value the value of text size
     */
    public void setTextSize(float value) {
        if (textSize == value) {
            return;
        }

        this.textSize = value;
        paint.setTextSize(value);
        // Row height comes from font metrics in onMeasure, so a new size needs a fresh layout pass
        // as well as a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * 设置字体的对齐方式
     *
     * @param align 0 center, 1 left, 2 right
     */
    public void setTextAlign(int align) {
        if (textAlign == align) {
            return;
        }

        // An unknown value throws before any field changes, leaving the previous alignment in
        // place.
        switch (align) {
            case 0:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case 1:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case 2:
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
            default:
                throw new IllegalArgumentException("the alignment must be " +
                        "TEXT_ALIGN_CENTER, TEXT_ALIGN_LEFT or TEXT_ALIGN_RIGHT");
        }
        this.textAlign = align;
        invalidate();
    }

    public void setIndexItems(List<String> items) {
        // An empty string is inserted as row 0 for the search slot, so ["B", "C"] becomes ["",
        // "B", "C"]. addSearch is read only here; toggling it later just redraws without changing
        // the list.
        if (addSearch) {
            List<String> list = new ArrayList<>();
            list.add("");
            list.addAll(items);
            indexItems = list.toArray(new String[list.size()]);
        } else {
            indexItems = items.toArray(new String[items.size()]);
        }
        requestLayout();
    }

    /**
     * 设置弹出布局
     *
     * @param resource a resource identify of a xml layout
     */
    public void setPopupLayout(int resource) {
        if (popupLayout == resource) {
            return;
        }
        this.popupLayout = resource;
        FrameLayout frameLayout = new FrameLayout(getContext());
        popupView = inflater.inflate(popupLayout, frameLayout, false);
        invalidate();
    }

    public void setLazyRespond(boolean value) {
        this.lazyRespond = value;
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    public void setAddSearch(boolean add) {
        if (this.addSearch == add) {
            return;
        }
        this.addSearch = add;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width of the red highlight box drawn behind a selected row.
        float margin = dpToPx(12);
        for (int i = 0, length = indexItems.length; i < length; i++) {
            float x;
            // Baseline of row i, counted from the first row's baseline computed in onMeasure.
            float y = baseY + itemHeight * i;

            // The search slot is drawn as an icon instead of text, using the selected icon on a
            // red box when it is highlighted.
            if (addSearch && i == 0) {
                if (i == selectedIndex) {
                    paint.setColor(Color.parseColor("#F52828"));
                    canvas.drawRect(getWidth() - (getPaddingEnd() - dpToPx(1)) - margin, y - dpToPx(10), getWidth() - (getPaddingEnd() - dpToPx(2)), y + dpToPx(3), paint);

                    paint.setColor(Color.WHITE);
                    Bitmap selectedBitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_select_hashtag_side_top_selected_small)).getBitmap();
                    canvas.drawBitmap(selectedBitmap, getWidth() - getPaddingEnd() - selectedBitmap.getWidth(), y - selectedBitmap.getHeight() + dpToPx(1), paint);
                } else {
                    Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_select_hashtag_side_top)).getBitmap();
                    canvas.drawBitmap(bitmap, getWidth() - getPaddingEnd() - bitmap.getWidth(), y - bitmap.getHeight() + dpToPx(1), paint);
                }
            } else {
                paint.setColor(textColor);
                paint.setTextSize(this.textSize);
                // x is measured from the right edge and matched to the paint's alignment: centre
                // uses the middle of the widest label, left its left edge, right the edge itself.
                switch (textAlign) {
                    case 0:
                        x = getWidth() - getPaddingEnd() - maxTextWidth / 2;
                        break;
                    case 1:
                        x = getWidth() - getPaddingEnd() - maxTextWidth;
                        break;
                    case 2:
                        x = getWidth() - getPaddingEnd();
                        break;
                    default:
                        x = 0f;
                }
                // A selected row gets the red box, and its label is then drawn in white over it.
                if (i == selectedIndex) {
                    paint.setColor(Color.parseColor("#F52828"));
                    canvas.drawRect(getWidth() - (getPaddingEnd() - dpToPx(1)) - margin, y - dpToPx(10), getWidth() - (getPaddingEnd() - dpToPx(2)), y + dpToPx(3), paint);
                    paint.setColor(Color.WHITE);
                }
                canvas.drawText(indexItems[i], x, y, paint);
            }
        }

        // Drawn after every row so the popup sits on top of the strip.
        if (touching) {
            drawPopup(canvas);
        }
        // Alpha and text size are restored for the next pass; colour is reset per row, so it needs
        // no reset here.
        paint.setAlpha(255);
        paint.setTextSize(textSize);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
        // Row height is the font's full height plus 8 pixels.
        itemHeight = (fontMetrics.bottom - fontMetrics.top + 8);
        totalHeight = itemHeight * indexItems.length;

        maxTextWidth = 0;
        for (String text : indexItems) {
            maxTextWidth = Math.max(maxTextWidth, paint.measureText(text));
        }
        float top = height / 2 - totalHeight / 2;
        // The hit area spans from the widest label's left edge to the view's right edge, over the
        // whole vertically centred column.
        bounds.set(width - maxTextWidth - getPaddingEnd(), top, width, top + totalHeight);
        // Baseline of row 0, placed so its text is centred in the row: centre = top + itemHeight /
        // 2, baseline = centre − (descent − ascent) / 2 − ascent. For example, height 1200, 26
        // rows of 40 gives top 80 and centre 100; with ascent -30 and descent 8, the baseline is
        // 111.
        baseY = height / 2 - indexItems.length * itemHeight / 2 + itemHeight / 2 - (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.ascent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, indexing below would fail, so the event goes to the default handling.
        if (indexItems.length == 0) {
            return super.onTouchEvent(event);
        }
        float y = event.getY();
        float x = event.getX();
        // Computed for every action and clamped by indexAt, so it is always a valid row while
        // items exist.
        selectedIndex = indexAt(y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (bounds.contains(x, y)) {
                    touching = true;
                    if (!lazyRespond && listener != null) {
                        listener.onIndexSelected(indexItems[selectedIndex]);
                    }
                    invalidate();
                    return true;
                } else {
                    selectedIndex = -1;

                    // Returning false on down means this view gets no further events from that
                    // gesture.
                    return false;
                }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Lazy mode reports the row under the finger at release; cancel reports it too.
                if (lazyRespond && listener != null) {
                    listener.onIndexSelected(indexItems[selectedIndex]);
                }

                selectedIndex = -1;
                touching = false;
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                // Fires on every move event, so the listener can receive the same row several
                // times in a row.
                if (touching && !lazyRespond && listener != null) {
                    listener.onIndexSelected(indexItems[selectedIndex]);
                }

                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public final void drawPopup(Canvas canvas) {
        // Both child views are optional; a popup layout without text1 or icon simply skips that
        // part.
        View text = popupView.findViewById(android.R.id.text1);
        View icon = popupView.findViewById(android.R.id.icon);
        if (text != null) {
            ((TextView) text).setText(indexItems[selectedIndex]);
        }
        if (icon != null) {
            icon.setVisibility(GONE);
            // The icon is visible only for the search slot.
            if (addSearch && selectedIndex == 0) {
                icon.setVisibility(VISIBLE);
            }
        }
        // The popup may be at most 200 pixels wide and no taller than the whole column;
        // getChildMeasureSpec combines these limits with the popup's own layout params.
        int widthSpec = MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec((int) totalHeight, MeasureSpec.AT_MOST);

        ViewGroup.LayoutParams lp = popupView.getLayoutParams();
        int width = ViewGroup.getChildMeasureSpec(widthSpec, 0, lp.width);
        int height = ViewGroup.getChildMeasureSpec(heightSpec, 0, lp.height);
        popupView.measure(width, height);
        width = popupView.getMeasuredWidth();
        height = popupView.getMeasuredHeight();
        // Laid out at the origin; the canvas translation below places it.
        popupView.layout(0, 0, width, height);
        canvas.save();
        // The popup sits 70dp left of the label column.
        float translateX = getWidth() - getPaddingEnd() - maxTextWidth - dpToPx(70);
        // Vertically it starts from the selected row's baseline and moves up by a quarter of the
        // widest label plus 20dp, since maxTextWidth / 4 − maxTextWidth / 2 equals −maxTextWidth /
        // 4.
        float translateY = baseY + itemHeight * selectedIndex + maxTextWidth / 4f - maxTextWidth / 2f - dpToPx(20);
        canvas.translate(translateX, translateY);

        popupView.draw(canvas);
        canvas.restore();

    }

    /**
     * 获取指定坐标的字索引值
     */
    public final int indexAt(float y) {

        // Converts y into an offset from the top of the vertically centred column.
        y -= (getHeight() / 2 - totalHeight / 2f);
        touchY = y;

        // Touches above the column map to the first row.
        if (y <= 0) {
            return 0;
        }
        // With 40-pixel rows, an offset of 95 gives row 2; anything past the last row is clamped
        // to it.
        int index = (int) (y / itemHeight);
        if (index >= indexItems.length) {
            return indexItems.length - 1;
        }
        return index;
    }

    public final void initPaint() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(textColor);
        this.paint.setTextSize(textSize);
        // Values outside 0–2 leave the paint's default alignment.
        switch (textAlign) {
            case 0:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case 1:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case 2:
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
        }
    }

    /**
     * Converts using the screen density; at density 3, the 12dp highlight margin becomes 36
     * pixels.
     */
    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public final float spToPx(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
    }

    /**
     * Receives the label of the chosen row; the search slot delivers an empty string.
     */
    public interface OnSelectIndexItemListener {
        void onIndexSelected(String index);
    }

    /**
     * Default items until setIndexItems replaces them.
     */
    public static final String[] LETTERS = new String[]{
            "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z"
    };
}
