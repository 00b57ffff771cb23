/*
 * Lays out and draws text on a plain Android View, without the platform text layout. Text from
 * setText or the styled attributes is first normalized by collapseWhitespace into charBuffer.
 * formatText then breaks it into positioned Segment objects (word runs plus fixed ellipsis and
 * hyphen strings) for the current size, and onDraw replays them. measureDimensions drives
 * formatText during measurement. measuredWidth, measuredHeight and a non-null segments list act as
 * a cache key, so setters that change layout inputs clear segments or set layoutDirty to force a
 * new pass. Segment coordinates are relative to the padded content area, and y holds a baseline.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

import flipboard.app.flipping.FLViewIntf;
import flipboard.cn.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A text view that lays out its text itself into positioned segments, with support for ellipsis, soft hyphens,
 * justification and an excluded corner block.
 */
public class FLStaticTextView extends View implements FLViewIntf, FLTextIntf {
    /**
     * Log channel for layout tracing; when enabled, formatText checks segments after placing an
     * ellipsis and onDraw paints a debug overlay.
     */
    public static final Log textLog = Log.getLog("text");
    /**
     * Current text, never null after construction or setTextInternal; passing an equal value again
     * is ignored.
     */
    public CharSequence text;
    /**
     * Collapsed copy of text; only the first nchars entries from the last formatText are
     * meaningful, and the array is grown, never shrunk.
     */
    public char[] charBuffer;
    /**
     * Laid out segments in drawing order; null means the layout must be rebuilt at the next
     * formatText.
     */
    public List<Segment> segments;
    /**
     * When set, each Segment mirrors its x against the view width while drawing.
     */
    public boolean rtl;
    public final Paint paint;
    public int textSize;
    public int textColor;
    /**
     * Caps, in lines, the height measureDimensions reports when positive; separate from maxLines,
     * which caps the lines formatText lays out.
     */
    public int lineLimit;
    /**
     * Outer height given to the last formatText; together with measuredWidth and a non-null
     * segments list it lets formatText skip recomputation.
     */
    public int measuredHeight;
    /**
     * When positive, formatText lays out nothing if the content height is below minLines line
     * heights.
     */
    public int minLines;
    /**
     * Zero means unlimited; a negative value makes formatText lay out nothing.
     */
    public int maxLines;
    public int measuredWidth;

    /**
     * Spreads spare width across word gaps on wrapped lines; cleared for right-to-left and Chinese
     * text.
     */
    public boolean justify;

    /**
     * Lines used by the last layout, 0 when nothing was laid out.
     */
    public int lineCount;

    /**
     * Widest laid out line in pixels, used by measureDimensions as the wrap-content width.
     */
    public float widestLine;
    /**
     * Line height: the font height times the line spacing multiplier. The font leading is kept separately.
     */
    public float lineHeight;
    /**
     * Font leading from the metrics, added between lines on top of lineHeight.
     */
    public float lineLeading;

    /**
     * Font bottom minus top, before the line spacing multiplier is applied.
     */
    public float fontHeight;
    /**
     * Zero marks the space, hyphen and ellipsis widths as unmeasured; formatText refills all three
     * together.
     */
    public float spaceWidth;
    public float hyphenWidth;
    public float ellipsisWidth;
    /**
     * Forces measureDimensions to call formatText even when the offered size is unchanged.
     */
    public boolean layoutDirty;

    /**
     * Size of the excluded corner region; lines that cross it are limited to blockWidth minus the
     * left padding.
     */
    public int blockWidth;
    public int blockHeight;
    public BlockType blockType;

    public float lineSpacingMultiplier = 1.0f;

    // Measure timing, collected while the "measure" log is enabled
    public static final Log measureLog = Log.getLog("measure");
    /**
     * Number of onMeasure calls and their total time in nanoseconds, counted only while measureLog
     * is enabled.
     */
    public int measureCount;
    public long measureNanos;

    /**
     * Corner occupied by the excluded block; a null blockType means no block.
     */
    public enum BlockType {
        TOP_RIGHT,
        BOTTOM_RIGHT
    }

    // Shared buffer for the character widths of the laid out text
    public static final float[] charWidths = new float[8192];

    /**
     * A run of charBuffer from start (inclusive) to end (exclusive), drawn at x with baseline y.
     * expandable marks a word followed by a plain space; the segments after it may be shifted when
     * a line is justified.
     */
    public class Segment {
        public int start;
        public int end;
        public float x;
        public float y;
        public float width;
        public boolean expandable;

        public Segment(int start, int end, float x, float y, float width) {
            this.start = start;
            this.end = end;
            this.x = x;
            this.y = y;
            this.width = width;
        }

        /**
         * For right-to-left, remeasures the run and overwrites width, then draws at getWidth() -
         * width - x, so x counts from the right edge. Example: view width 300, run width 40 and x
         * 10 draw from 250. The FlipboardManager.isSonyEricsson branch builds a String before
         * drawing instead of passing the char range.
         */
        public void draw(Canvas canvas) {
            if (FlipboardManager.isSonyEricsson) {
                if (rtl) {
                    width = paint.measureText(new String(charBuffer, start, end - start));
                    String newString = new String(charBuffer, start, end - start);
                    canvas.drawText(newString, getWidth() - width - x, y, paint);
                } else {
                    canvas.drawText(new String(charBuffer, start, end - start), x, y, paint);
                }
            } else {
                if (rtl) {
                    width = paint.measureText(new String(charBuffer, start, end - start));
                    canvas.drawText(charBuffer, start, end - start, getWidth() - width - x, y, paint);
                } else {
                    canvas.drawText(charBuffer, start, end - start, x, y, paint);
                }
            }
        }

        /**
         * The run as a String, used for logging and width checks.
         */
        public String getText2() {
            return new String(charBuffer, start, end - start);
        }

        /**
         * Debug form: start-end, x, y, width, a "#," marker when expandable, then the text.
         */
        @Override
        public String toString() {
            return Format.format("%d-%d,%f,%f,%f,%s%s", start, end, x, y, width, expandable ? "#," : "", getText2());
        }
    }

    /**
     * Segment whose string is held directly instead of read from charBuffer, used for the ellipsis
     * and the inserted hyphen; start and end span its own string.
     */
    public class FixedSegment extends Segment {
        public final String text;

        public FixedSegment(String text, float x, float y, float width) {
            super(0, text.length(), x, y, width);
            this.text = text;
        }

        /**
         * Draws its own string at x, y; charBuffer is not read.
         */
        @Override
        public void draw(Canvas canvas) {
            canvas.drawText(text, x, y, paint);
        }

        @Override
        public String getText2() {
            return text;
        }

        @Override
        public String toString() {
            return Format.format("%f,%f,%s", x, y, text);
        }
    }

    public FLStaticTextView(Context context) {
        this(context, null);
    }

    /**
     * Uses R.style.FLStaticTextView as the default style.
     */
    public FLStaticTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.FLStaticTextView);
    }

    /**
     * Reads the styled attributes into locals, then copies them to the fields and the paint. Text
     * size defaults to 14 pixels, color to black, and the line counts to 0 (no limit).
     */
    public FLStaticTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources.Theme theme = context.getTheme();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        text = "";

        AndroidUtil.initPaint(context, paint);
        int defStyleAttr = defStyle != 0 ? R.style.FLStaticTextView : defStyle;
        int ownStyleResourceId = defStyle != 0 ? defStyle : R.style.FLStaticTextView;
        int textSize = 14;
        int textColor = Color.BLACK;
        int maxLines = 0;
        int minLines = 0;
        int lineLimit = 0;
        int shadowColor = 0;
        float shadowDx = 0.0f;
        float shadowDy = 0.0f;
        float shadowRadius = 2.0f;
        String font = null;
        TypedArray array = theme
                .obtainStyledAttributes(attrs, R.styleable.FLStaticTextView, defStyleAttr, ownStyleResourceId);
        // Only attributes actually present are visited; the case labels are attribute indices
        // within R.styleable.FLStaticTextView, named by the trailing comments.
        int n = array.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = array.getIndex(i);
            switch (attr) {
                case 0: // text size
                    textSize = array.getDimensionPixelSize(attr, textSize);
                    break;
                case 1: // text color
                    textColor = array.getInt(attr, 0);
                    break;
                // Assigns the field directly, so no language handling runs; segments is still
                // null, so the first formatText lays this text out.
                case 9: // text
                    text = array.getText(attr);
                    setContentDescription(text);
                    break;
                case 10: // max lines
                    maxLines = array.getInt(attr, 0);
                    break;
                case 11: // line limit
                    lineLimit = array.getInt(attr, 0);
                    break;
                case 12: // min lines
                    minLines = array.getInt(attr, 0);
                    break;
                case 13: // shadow color
                    shadowColor = array.getInt(attr, 0);
                    break;
                case 14: // shadow dx
                    shadowDx = array.getFloat(attr, 0.0f);
                    break;
                case 15: // shadow dy
                    shadowDy = array.getFloat(attr, 0.0f);
                    break;
                case 16: // shadow radius
                    shadowRadius = array.getFloat(attr, 0.0f);
                    break;
                case 17: // line spacing multiplier
                    lineSpacingMultiplier = array.getFloat(attr, 1.0f);
                    break;
                case 18: // font
                    font = array.getString(18);
                    break;
                // Only the value "full" turns justification on; any other value leaves it as it
                // is.
                case 20: // text alignment
                    String alignment = array.getString(20);
                    if ("full".equals(alignment)) {
                        justify = true;
                    }
                    break;
                // 0 is left to right, 1 right to left, 2 follows
                // FlipboardUtil.isRtlLayoutForLegacyApi; choosing right to left also clears
                // justify.
                case 21: // layout direction
                    switch (array.getInt(21, 0)) {
                        case 0:
                            setRtlAlignment(false);
                            break;
                        case 1:
                            setRtlAlignment(true);
                            break;
                        case 2:
                            setRtlAlignment(FlipboardUtil.isRtlLayoutForLegacyApi());
                            break;
                    }
                    break;
            }
        }
        array.recycle();
        isInEditMode();

        // the typeface style is read but not applied
        if (font == null && attrs != null) {
            String textStyle = attrs.getAttributeValue(
                    "http://schemas.android.com/apk/res/android", "textStyle");
            if (textStyle != null) {
                if (textStyle.equals("0x1")) {
                } else if (textStyle.equals("0x3")) {
                }
            }
        }


        this.lineLimit = lineLimit;
        this.maxLines = maxLines;
        this.minLines = minLines;
        this.textSize = textSize;

        isInEditMode();
        // getDimensionPixelSize already gave pixels, so the paint takes the value unchanged.
        paint.setTextSize(textSize);

        setTextColor(textColor);

        // A shadow is applied only for a non-zero color; the radius then defaults to 2 unless
        // given.
        if (shadowColor != 0) {
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
    }

    @Override
    public void onFlipStateChanged(boolean flipping, int flipX) {
        // Do nothing
    }


    @Override
    public void setTextSizeWithUnit(int unit, int desiredTextSize) {
        checkThread();
        paint.setTextSize(TypedValue.applyDimension(unit, desiredTextSize, getContext().getResources().getDisplayMetrics()));
        spaceWidth = 0;
        this.textSize = desiredTextSize;
        segments = null;
        layoutDirty = true;
        requestLayout();
        invalidate();
    }

    /**
     * Computes the measured size. Exact dimensions are returned as given; otherwise the text is
     * laid out at the offered size and the result shrinks to widestLine and lineCount. lineHeight
     * and lineLeading here come from the most recent formatText.
     */
    public final void measureDimensions(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // A positive lineLimit turns an AT_MOST or UNSPECIFIED height into an exact height of
        // whole lines. Example: lineHeight 20, leading 2, offered 100: (100 - 20) / 22 truncates
        // to 3, plus 1 gives 4 lines; with lineLimit 3 the height is 20 + 2 * 22 = 64 plus
        // padding.
        if (lineLimit > 0) {
            if (heightMode == MeasureSpec.AT_MOST) {
                int lines = (int) ((height - lineHeight) / (lineHeight + lineLeading)) + 1;
                lines = Math.min(lineLimit, lines);
                int paddingTop = getPaddingTop();
                heightMode = MeasureSpec.EXACTLY;
                height = paddingTop + (int) Math.ceil(lineHeight + (lines - 1) * (lineHeight + lineLeading)) + getPaddingBottom();
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                int paddingTop = getPaddingTop();
                heightMode = MeasureSpec.EXACTLY;
                height = paddingTop + (int) Math.ceil(lineHeight + (lineLimit - 1) * (lineHeight + lineLeading)) + getPaddingBottom();
            }
        }
        // Fully exact specs need no layout here; onDraw runs formatText later with the final size.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, height);
            return;
        }
        // Unlimited dimensions become Integer.MAX_VALUE, so formatText can place any amount of
        // text on a line or any number of lines.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = Integer.MAX_VALUE;
        }

        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = Integer.MAX_VALUE;
        }

        // Formatting is skipped when the height is the same and the width is either unchanged or
        // exactly the shrink-wrapped width this view reported last time, as a parent passes back
        // after wrap_content. layoutDirty overrides both.
        if (height != measuredHeight || (width != measuredWidth && width != getPaddingLeft() + (int) Math.ceil(widestLine) + getPaddingRight()) || layoutDirty) {
            formatText(width, height);
            layoutDirty = false;
        }
        // Non-exact widths, including AT_MOST, become the widest line plus padding.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = getPaddingLeft() + (int) Math.ceil(widestLine) + getPaddingRight();
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            // Height of lineCount lines, with leading only between lines. With lineCount 0 the
            // expression can go negative, and the clamps below keep the result non-negative.
            height = getPaddingTop() + (int) Math.ceil(lineHeight + (lineCount - 1) * (lineHeight + lineLeading)) + getPaddingBottom();
        }
        width = Math.max(0, width);
        height = Math.max(0, height);
        setMeasuredDimension(width, height);
    }

    public final void checkThread() {
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    public int getLineCount() {
        return lineCount;
    }

    /**
     * Logging aid used after an ellipsis. It warns when a segment extends past mw, starts left of
     * zero, or stores a width that differs from paint.measureText of its text.
     */
    public void checkSegments(String where, int mw) {
        if (segments != null) {
            for (Segment seg : segments) {
                if (seg.x + seg.width > mw) {
                    Log.main.warning("invalid line width: %f > %f, %s", seg.x + seg.width, mw, seg);
                }
                if (seg.x < 0) {
                    Log.main.error("invalid x position: %s", seg);
                }
                if (seg.width != paint.measureText(seg.getText2())) {
                    Log.main.warning("invalid string width: %f != %f, %s", seg.width, paint.measureText(seg.getText2()), seg);
                }
            }
            //noinspection StringBuilderWithoutInitialCapacity
            StringBuilder temp = new StringBuilder();
            for (Segment segment : segments) {
                if (temp.length() > 0) {
                    temp.append("|");
                }
                temp.append(segment.toString());
            }
        }
    }

    /**
     * Width of a run: for right-to-left text it measures the chars with the paint, truncated to
     * int; otherwise it returns segmentWidth, the caller's sum of charWidths.
     */
    public final float measureSegment(char[] chars, int start, int length, float segmentWidth) {
        if (rtl) {
            return (int) paint.measureText(chars, start, length);
        }
        return segmentWidth;
    }

    /**
     * Breaks charBuffer into segments for an outer size of mw by mh, updating the layout fields.
     * Each outer pass handles one word. The word is measured, possibly split at soft hyphens or
     * cut character by character. It is then placed, wrapped to the next line, or replaced by an
     * ellipsis on the last line. i is the word's start index and ch the current character, with 0
     * as the end marker.
     */
    public void formatText(int mw, int mh) {
        checkThread();
        // recalculate only if the view bounds have changed or the layout was invalidated
        if (segments != null && measuredWidth == mw && measuredHeight == mh) {
            return;
        }
        textLog.info("formatText mw=%d/%d, mh=%d/%d", mw, measuredWidth, mh, measuredHeight);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        fontHeight = metrics.bottom - metrics.top;
        lineHeight = fontHeight * lineSpacingMultiplier;
        lineLeading = metrics.leading;
        // The cache key stores the outer size, before padding is removed below.
        measuredWidth = mw;
        measuredHeight = mh;
        segments = new ArrayList<>(10);
        lineCount = 0;
        widestLine = 0;
        mw = mw - (getPaddingLeft() + getPaddingRight());
        mh = mh - (getPaddingTop() + getPaddingBottom());
        // if too narrow or short, don't draw anything
        int length = text.length();
        // Nothing is laid out, leaving an empty segments list and lineCount 0, when no line fits,
        // maxLines is negative, the text is empty, or minLines lines don't fit.
        if (mw <= 0 || mh < lineHeight || maxLines < 0 || length == 0 || (minLines > 0 && mh < lineHeight * minLines)) {
            return;
        }
        if (charBuffer == null || charBuffer.length < length) {
            charBuffer = new char[length];
        }
        // charWidths holds at most 8192 characters
        int nchars = Math.min(collapseWhitespace(text, 0, length, charBuffer, maxLines, maxLines != 1), 8192);
        if (nchars == 0) {
            return;
        }
        boolean rtl = this.rtl;
        paint.getTextWidths(charBuffer, 0, nchars, charWidths);
        // Space, hyphen and ellipsis widths are measured once per text size, from one string.
        if (spaceWidth == 0) {
            float[] widths = new float[3];
            paint.getTextWidths(" -…", 0, 3, widths);
            spaceWidth = widths[0];
            hyphenWidth = widths[1];
            ellipsisWidth = widths[2];
        }
        // metrics.top is negative, so y starts on the first baseline.
        float y = -metrics.top;
        lineCount = 1;
        int ml = maxLines == 0 ? Integer.MAX_VALUE : maxLines;
        // Number of lines that fit in the content height, capped by maxLines. Example: mh 100,
        // lineHeight 20 and leading 2 give 4 lines.
        int maxLinesFront = Math.min(ml, (int) ((mh - lineHeight) / (lineHeight + lineLeading)) + 1);
        // On the last line an overflowing word becomes "…" instead of wrapping, and layout stops
        // there.
        boolean lastLine = lineCount >= maxLinesFront;
        char ch = charBuffer[0];
        int i = 0;
        float x = 0;
        boolean firstWord = true;
        Segment lastSegment = null;
        // expandableCount counts justifiable gaps on the current line; lineSegmentStart is the
        // index of that line's first segment.
        int expandableCount = 0;
        int lineSegmentStart = 0;
        while (true) {
            // The excluded block narrows a line to blockWidth minus the left padding. For
            // TOP_RIGHT this holds while the line's top is above blockHeight; for BOTTOM_RIGHT,
            // once y minus metrics.top passes mh - blockHeight.
            boolean insideExcludedBlock = false;
            if (blockType == BlockType.TOP_RIGHT) {
                insideExcludedBlock = y + metrics.top < blockHeight;
            } else if (blockType == BlockType.BOTTOM_RIGHT) {
                insideExcludedBlock = y - metrics.top > mh - blockHeight;
            }
            // Keeps widestLine within the content width before each word.
            widestLine = Math.min(widestLine, mw);
            int mw2;
            if (insideExcludedBlock) {
                mw2 = blockWidth - getPaddingLeft();
            } else {
                mw2 = mw;
            }
            // 0 can serve as the end marker because collapseWhitespace removes ISO control
            // characters, so charBuffer never holds a NUL.
            if (ch == 0) {
                widestLine = Math.max(widestLine, x);
                break;
            }
            // Skips the single separator before a word; collapseWhitespace has already reduced
            // runs of spaces to one.
            if (ch == ' ' || ch == 0x200b) {
                i++;
                if (i == nchars) {
                    ch = 0;
                } else {
                    ch = charBuffer[i];
                }
            }
            int q0 = segments.size(); // segment count before this word
            int s0 = i; // start of the current segment
            int q = q0; // segment count at the last hyphenation point that fits
            float cw = 0; // width of the current segment
            float wordWidth = 0; // width of the parts already split off at soft hyphens
            float wwnh = 0; // wordWidth at the last hyphenation point that fits
            boolean hyphenation = false;
            int s1 = s0; // start of the measured part of the word
            int r = s1; // end of the current segment
            boolean spaceAfter; // the word ended at whitespace or the end, not at a break between characters
            // Scans the word until whitespace, a newline, the end, or a position where
            // canBreakBetween allows a break without a space, adding character widths to cw.
            while (true) {
                if (ch == 0 || ch == '\n' || ch == ' ' || ch == 0x200b) {
                    spaceAfter = true;
                    break;
                }
                char previous = ch;
                // At a soft hyphen, the part before it becomes its own segment if it and a hyphen
                // still fit. The part after starts at r + 1, and q, s1, i and wwnh record this
                // point so a wrap can cut the word here. Soft hyphens themselves add nothing to
                // cw.
                if (ch == 0x00ad) {
                    float segmentX = x + wordWidth;
                    if (segmentX + cw + hyphenWidth <= mw2) {
                        segments.add(new Segment(s0, r, segmentX, y, cw));
                        s0 = r + 1;
                        wordWidth += cw;
                        if (x + wordWidth + hyphenWidth <= mw2) {
                            q = segments.size();
                            s1 = s0;
                            i = s1;
                            wwnh = wordWidth;
                            hyphenation = true;
                        }
                        firstWord = false;
                        cw = 0;
                        // Clearing lastSegment keeps the next word from being merged into a
                        // hyphen-split piece.
                        lastSegment = null;
                    }
                } else {
                    cw += charWidths[r];
                }
                r++;
                if (r == nchars) {
                    ch = 0;
                } else {
                    ch = charBuffer[r];
                }
                // A permitted break between two characters ends the word with spaceAfter false, so
                // no space width follows it.
                if (ch != 0 && canBreakBetween(previous, ch)) {
                    textLog.debug("needsspace=false, ch='%c', ch=0x%x", ch, (int) ch);
                    spaceAfter = false;
                    break;
                }
            }
            // A word that starts a line and is still too wide is cut character by character from
            // its end until it fits, since wrapping it would not help.
            if (firstWord) {
                // the first word of a line is too long: split it immediately
                float segmentX = x + wordWidth;
                if (segmentX + measureSegment(charBuffer, s1, r - s1, cw) > mw2) {
                    while (r > s0 && segmentX + measureSegment(charBuffer, s1, r - s1, cw) > mw2) {
                        r--;
                        ch = charBuffer[r];
                        cw -= charWidths[r];
                    }
                    // On the last line the cut word is shortened further to make room for "…", and
                    // layout stops.
                    if (lastLine) {
                        float ce = measureSegment(charBuffer, s1, r - s1, cw);
                        while (r > s0 && segmentX + ce + ellipsisWidth > mw2) {
                            r--;
                            cw -= charWidths[r];
                            ce = measureSegment(charBuffer, s1, r - s1, cw);
                        }
                        if (s0 < r) {
                            segments.add(new Segment(s0, r, segmentX, y, ce));
                        }
                        textLog.info("word ellipsis firstWord=%s, s=%d, i=%d, nchars=%d/%d, text=%s", firstWord, s0, r, nchars, length, text);
                        float ellipsisX = segmentX + ce;
                        segments.add(new FixedSegment("…", ellipsisX, y, ellipsisWidth));
                        widestLine = Math.max(widestLine, ellipsisX + ellipsisWidth);
                        break;
                    }
                    // Otherwise the fitting part fills this line, and layout resumes at r on a new
                    // line, with the rest treated as a new first word.
                    segments.add(new Segment(s0, r, segmentX, y, cw));
                    widestLine = Math.max(widestLine, segmentX + cw);
                    y += lineHeight + lineLeading;
                    lineSegmentStart = segments.size();
                    lastLine = ++lineCount >= maxLinesFront;
                    i = r;
                    x = 0;
                    firstWord = true;
                    lastSegment = null;
                    expandableCount = 0;
                    continue;
                }
            }

            float ce = measureSegment(charBuffer, s1, r - s1, cw);
            // On the last line, a word that leaves no room for an ellipsis triggers a look-ahead;
            // the reserve is 0 when the word ends the text. remainder is the width left after the
            // word minus the widths of all remaining characters; if it stays non-negative,
            // everything fits and no ellipsis is needed. Example: mw2 100, x 60, word 35, ellipsis
            // 10: 105 > 100 and remainder 5. A remaining " ab" of widths 4, 5, 5 drives it to -4,
            // so the word's segments are removed and "…" goes at x 60.
            if (lastLine) {
                float wwe = x + wordWidth + ce;
                float ellipsisReserve = ch == 0 ? 0 : ellipsisWidth;
                if (ellipsisReserve + wwe > mw2) {
                    textLog.info("x=%f, ww=%f, cw=%f, ch=0x%x, mw=%f, sum=%f, i=%d, nchars=%d/%d, text=%s",
                            x, wordWidth, ce, (int) ch, mw2, wwe, r, nchars, length, text);
                    // When the word ends the text, remainder starts at -1, so an overflowing final
                    // word is always replaced by the ellipsis.
                    float remainder = ch == 0 ? -1 : mw2 - wwe;
                    for (int i2 = r; i2 < nchars && remainder >= 0; i2++) {
                        remainder -= charWidths[i2];
                    }
                    textLog.verbose("remainder=%f", remainder);
                    if (remainder < 0) {
                        textLog.info("ellipsis y=%f, lh=%f, mh=%f, lc=%d, ml=%d, x=%f, mw=%f, ew=%f", y, lineHeight, mh, lineCount, maxLines, wwe, mw2, ellipsisWidth);
                        segments.subList(q0, segments.size()).clear();
                        segments.add(new FixedSegment("…", x, y, ellipsisWidth));
                        widestLine = Math.max(widestLine, x + ellipsisWidth);
                        if (textLog.isEnabled()) {
                            checkSegments("ellipsis", mw2);
                        }
                        break;
                    }
                }
            }
            float segmentX = x + wordWidth;
            float wwe = segmentX + ce;
            // An overflowing word wraps. Segments after the last usable soft hyphen are removed,
            // or all of the word's segments when there is none, and a "-" is added at that point.
            // i, still at the word start or just past the hyphen, makes the next pass lay out the
            // rest on the new line.
            if (wwe > mw2) {
                // the word doesn't fit: wrap to the next line
                if (q0 < q) {
                    wordWidth = wwnh;
                }
                if (i == nchars) {
                    ch = 0;
                } else {
                    ch = charBuffer[i];
                }
                segments.subList(q, segments.size()).clear();
                if (hyphenation) {
                    segments.add(new FixedSegment("-", x + wwnh, y, hyphenWidth));
                    wordWidth += hyphenWidth;
                }
                // Justification applies only to non-last lines wider than 50 spaces, and a gap at
                // the line end is not counted. The spare width is split evenly, and each segment
                // is shifted by the shares of the expandable segments before it. Example: a spare
                // 30 over 3 gaps gives 10 each, applied only while 10 is under 3 space widths.
                if (justify && !lastLine && mw2 > spaceWidth * 50) {
                    if (justify && lastSegment != null && lastSegment.expandable) {
                        expandableCount--;
                    }
                    if (expandableCount > 0) {
                        float availableWidth = mw2 - (x + wordWidth);
                        float shiftEach = availableWidth / expandableCount;
                        if (shiftEach < spaceWidth * 3) {
                            float shift = 0;
                            for (int j = lineSegmentStart; j < segments.size(); j++) {
                                Segment seg = segments.get(j);
                                seg.x += shift;
                                if (seg.expandable) {
                                    shift += shiftEach;
                                }
                            }
                            widestLine = mw2;
                        }
                    }
                }
                widestLine = Math.max(widestLine, x + wordWidth);
                if (lastLine) {
                    break;
                }
                y += lineHeight + lineLeading;
                lineSegmentStart = segments.size();
                lastLine = ++lineCount >= maxLinesFront;
                x = 0;
                firstWord = true;
                lastSegment = null;
                expandableCount = 0;
                continue;
            }
            // Without justification, a word is merged into the previous segment, extending its end
            // and width across the space, so a line usually draws as one run. With justification
            // each word stays separate so it can be shifted.
            if (s0 < r) {
                if (lastSegment != null && !justify) {
                    lastSegment.end = r;
                    lastSegment.width = wwe - lastSegment.x;
                } else {
                    lastSegment = new Segment(s0, r, segmentX, y, ce);
                    segments.add(lastSegment);
                    // Only a word followed by a plain space is expandable; a zero width space or a
                    // character break is not.
                    if (ch == ' ') {
                        lastSegment.expandable = true;
                        expandableCount++;
                    }
                }
            }
            x += wordWidth + ce;
            // A newline ends the line and is skipped. On the last line it ends the layout, so text
            // after it is not shown.
            if (ch == '\n') {
                widestLine = Math.max(widestLine, x);
                if (lastLine) {
                    break;
                }
                y += lineHeight + lineLeading;
                lineSegmentStart = segments.size();
                lastLine = ++lineCount >= maxLinesFront;
                r++;
                if (r == nchars) {
                    ch = 0;
                } else {
                    ch = charBuffer[r];
                }
                x = 0;
                firstWord = true;
                lastSegment = null;
                expandableCount = 0;
            } else if (ch != 0) {
                // A following plain space adds spaceWidth; a zero width space or a character break
                // adds nothing.
                if (ch != 0x200b && spaceAfter) {
                    x += spaceWidth;
                }
                firstWord = false;
            }
            i = r;
        }
        if (textLog.isEnabled()) {
            textLog.trace("format mw=%f, mh=%f, ml=%d, lc=%d, wl=%f, fc=%d, \"%s\"",
                    mw, mh, maxLines, lineCount, widestLine, segments.size(), JavaUtil.ellipsize(getText().toString(), 65));
        }
    }

    /**
     * Normalizes advance characters of str from start into buf in place and returns the new
     * length; buf must hold at least advance chars. Each code point writes no more chars than it
     * consumed, so writes never overtake reads. With maxLines > 0 the text is cut before the
     * maxLines-th newline: for 2, "a\nb\nc" becomes "a\nb". Soft hyphens are dropped when
     * lastHasNoWhitespace is false.
     */
    public static int collapseWhitespace(CharSequence str, int start, int advance, char[] buf, int maxLines, boolean lastHasNoWhitespace) {
        int lc = 0;
        int ch;
        TextUtils.getChars(str, start, advance, buf, 0);
        int i = 0;
        int opos = 0;
        while (i < advance) {
            ch = Character.codePointAt(buf, i, advance);
            i += Character.charCount(ch);
            // A "\r\n" pair keeps only the "\n", and a lone "\r" becomes "\n".
            if (ch == '\r') {
                if (i < advance && buf[i] == '\n') {
                    continue;
                }
                ch = '\n';
            }
            if (ch == '\n' || (ch > ' ' && ch < 0x7f)) {
                // newlines and printable ascii are kept as they are
            } else if (ch == 0x00ad) {
                if (!lastHasNoWhitespace) {
                    continue;
                }
            } else if (ch == 0x200b || ch == 0xa0) {
                // zero width space and nbsp are kept
            } else if ((Character.isSpaceChar(ch))) {
                if (opos == 0 || Character.isSpaceChar(buf[opos - 1])) {
                    continue;
                }
                ch = ' ';
            } else if ((Character.isISOControl(ch) || Character.getType(ch) == Character.PRIVATE_USE)) {
                continue;
            }
            if (ch == '\n') {
                lc++;
                if (maxLines > 0 && lc >= maxLines) {
                    break;
                }
                // A space before a newline is removed.
                if (opos > 0 && buf[opos - 1] == ' ') {
                    opos--;
                }
            }
            // chars beyond bmp are represented by surrogates: int ch -> char[] pair
            for (char b : Character.toChars(ch)) {
                buf[opos++] = b;
            }
        }
        // Trailing space characters are trimmed.
        while (opos > 0 && Character.isSpaceChar(buf[opos - 1])) {
            opos--;
        }
        return opos;
    }

    /**
     * Returns whether a line may break between the two characters without a space.
     */
    public boolean canBreakBetween(char previous, char next) {
        // no break before closing punctuation
        switch (next) {
            // Characters listed here never start a line directly after a non-space character; the
            // later checks run only when next is not among them.
            case ' ':
            case '!':
            case '%':
            case ')':
            case ',':
            case '.':
            case ':':
            case ';':
            case '>':
            case '?':
            case ']':
            case '}':
            case 0xa2:
            case 0xa8:
            case 0xb0:
            case 0xb7:
            case 0xbb:
            case 0x2c7:
            case 0x2c9:
            case 0x2015:
            case 0x2016:
            case 0x2019:
            case 0x201d:
            case 0x201e:
            case 0x201f:
            case 0x2020:
            case 0x2021:
            case 0x203a:
            case 0x2103:
            case 0x2236:
            case 0x3001:
            case 0x3002:
            case 0x3003:
            case 0x3006:
            case 0x3009:
            case 0x300b:
            case 0x300c:
            case 0x300d:
            case 0x300e:
            case 0x300f:
            case 0x3011:
            case 0x3015:
            case 0x3017:
            case 0x3019:
            case 0x301e:
            case 0x301f:
            case 0xfe35:
            case 0xfe39:
            case 0xfe3d:
            case 0xfe3f:
            case 0xfe43:
            case 0xfe58:
            case 0xfe5a:
            case 0xfe5c:
            case 0xff01:
            case 0xff02:
            case 0xff05:
            case 0xff07:
            case 0xff09:
            case 0xff0c:
            case 0xff0e:
            case 0xff1a:
            case 0xff1b:
            case 0xff1f:
            case 0xff3d:
            case 0xff40:
            case 0xff5c:
            case 0xff5d:
            case 0xff5e:
            case 0xff60:
                return false;
        }

        // no break after opening punctuation and currency signs
        switch (previous) {
            // Characters listed here never end a line when no space follows them.
            case '$':
            case '(':
            case '*':
            case ',':
            case '[':
            case 0xa3:
            case 0xa5:
            case 0xab:
            case 0xb7:
            case 0x2018:
            case 0x201c:
            case 0x3008:
            case 0x300a:
            case 0x300c:
            case 0x300e:
            case 0x3010:
            case 0x3014:
            case 0x3016:
            case 0x3018:
            case 0x301d:
            case 0xfe57:
            case 0xfe59:
            case 0xfe5b:
            case 0xff04:
            case 0xff08:
            case 0xff0e:
            case 0xff3b:
            case 0xff5b:
            case 0xff5f:
            case 0xffe1:
            case 0xffe5:
                return false;
        }

        // break after closing CJK punctuation
        switch (previous) {
            // These listed characters allow a break after them, since next passed the first check.
            case 0xb7:
            case 0x3001:
            case 0x3002:
            case 0x3009:
            case 0x300b:
            case 0x3011:
            case 0xff02:
            case 0xff07:
            case 0xff09:
            case 0xff0c:
            case 0xff0e:
            case 0xff1f:
            case 0xff5d:
                return true;
        }
        // A character in the range 0x4e00 to 0x9faf on either side allows a break.
        if ((previous >= 0x4e00 && previous <= 0x9faf) || (next >= 0x4e00 && next <= 0x9faf)) {
            return true;
        }
        // Within 0x3040 to 0x309f, and again within 0x31f0 to 0x31ff, a break is allowed only
        // where one side is inside the range and the other isn't, so runs inside a range stay
        // together.
        if (previous >= 0x3040 && previous <= 0x309f) {
            return !(next >= 0x3040 && next <= 0x309f);
        } else if (next >= 0x3040 && next <= 0x309f) {
            return !(previous >= 0x3040 && previous <= 0x309f);
        }

        if (previous >= 0x31f0 && previous <= 0x31ff) {
            return !(next >= 0x31f0 && next <= 0x31ff);
        } else if (next >= 0x31f0 && next <= 0x31ff) {
            return !(previous >= 0x31f0 && previous <= 0x31ff);
        }
        // Any other pair breaks only at spaces.
        return false;
    }

    public int getMaxLines() {
        return maxLines;
    }

    /**
     * Clearing the cached size and segments makes the next formatText, such as the one in onDraw,
     * lay out again with the new limit.
     */
    public void setMaxLines(int maxLines) {
        measuredHeight = 0;
        measuredWidth = 0;
        segments = null;
        this.maxLines = maxLines;
    }

    /**
     * Right-to-left also turns justification off; switching to left-to-right leaves justify
     * unchanged.
     */
    public void setRtlAlignment(boolean flag) {
        rtl = flag;
        if (flag) {
            justify = false;
        }
    }

    public void setText(int resourceId) {
        String result = getContext().getString(resourceId);
        setText(result);
    }

    /**
     * Null becomes the empty string. Equal text returns at once, keeping the layout and the
     * direction flags as they were. A language starting with "ar" switches to right-to-left
     * without justification. FlipboardManager.isChinaBuild or a language starting with "zh" only
     * disables justification.
     */
    public void setTextInternal(CharSequence text, String language) {
        checkThread();

        isInEditMode();
        if (text == null) {
            text = "";
        }
        if (text.equals(this.text)) {
            // don't reprocess if the incoming text hasn't changed
            return;
        }
        setContentDescription(text);
        this.text = text;

        // force re-render
        segments = null;

        layoutDirty = true;
        invalidate();
        requestLayout();
        if (language != null && language.startsWith("ar")) {
            justify = false;
            rtl = true;
        }
        if (FlipboardManager.isChinaBuild || (language != null && language.startsWith("zh"))) {
            justify = false;
        }
    }

    /**
     * Only a change of type or size clears the layout; forceLayout marks this view to be measured
     * at the next layout pass.
     */
    public void setBlock(BlockType blockType, int width, int height) {
        checkThread();
        if (width != blockWidth || height != blockHeight || blockType != this.blockType) {
            blockWidth = width;
            blockHeight = height;
            this.blockType = blockType;
            segments = null;
            layoutDirty = true;
            forceLayout();
        }
    }

    @Override
    public void setText(CharSequence text) {
        setTextInternal(text, null);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // With textLog enabled, a translucent overlay shows the bounds, padding and block region
        // first, using a separate Paint. formatText then rebuilds segments only if the size
        // differs from the last layout.
        Paint paint;
        if (textLog.isEnabled()) {
            paint = new Paint();
            paint.setColor(0x25e04020);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setColor(0x25f05040);
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), paint);
            paint.setColor(Color.BLUE);
            canvas.drawLine(0, 0, getWidth(), getHeight(), paint);
            canvas.drawLine(0, getHeight(), getWidth(), 0, paint);
            if (blockWidth > 0 || blockHeight > 0) {
                paint.setColor(0xff8833ee);
                canvas.drawRect(blockWidth, 0, getWidth(), blockHeight, paint);
            }
        }

        formatText(getWidth(), getHeight());

        paint = this.paint;
        paint.setColor(textColor);

        // For right-to-left the translation uses minus the right padding, because Segment.draw
        // measures x from the right edge of the full view width.
        if (rtl) {
            canvas.translate(-getPaddingRight(), getPaddingTop());
        } else {
            canvas.translate(getPaddingLeft(), getPaddingTop());
        }
        // Extra line spacing centers the glyphs in the taller line: fontHeight 20 and multiplier
        // 1.5 give lineHeight 30 and a 5 pixel downward shift.
        if (lineSpacingMultiplier != 1.0f) {
            canvas.translate(0, (lineHeight - fontHeight) / 2);
        }
        for (Segment seg : segments) {
            seg.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Times measureDimensions only while measureLog is enabled; both branches measure the same
        // way.
        if (measureLog.isEnabled()) {
            measureCount += 1;
            long s = System.nanoTime();
            measureDimensions(widthMeasureSpec, heightMeasureSpec);
            measureNanos += System.nanoTime() - s;
        } else {
            measureDimensions(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Returns the line height in pixels, including the font leading.
     */
    public float getLineHeight() {
        return lineHeight + lineLeading;
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    public void setTextColor(int color) {
        // The color is applied to the paint in onDraw, so only a redraw is needed.
        textColor = color;
        invalidate();
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
    }

    public void setTextColorResource(int id) {
        setTextColor(getResources().getColor(id));
    }

    public void setMinLines(int minLines) {
        this.minLines = minLines;
    }

    public int getMinLines() {
        return minLines;
    }

    public void setTypeface(Typeface create) {
    }

    @Override
    public float getTextSize() {
        return textSize;
    }

}
