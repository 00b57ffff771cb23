/*
 * A horizontal step slider drawn as a line with ticks at segmentCount + 1 evenly spaced points and
 * a round thumb. onSizeChanged computes the points, and onDraw draws the line, the ticks and the
 * thumb, either at the selected point or at the clamped drag position. In onTouchEvent, a press on
 * the thumb starts a drag, and a release snaps to a point within half a step. A short tap instead
 * picks a point within 30 pixels. The selected index goes to the listener on every release, and
 * both drawing and touch handling rely on the points that layout builds.
 */
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import flipboard.bottomsheet.commons.R;

import java.util.ArrayList;
import java.util.List;

public class SetTextSizeView extends View {

    public interface OnPointResultListener {
        void onPointResult(int selectedPosition);
    }

    /*线的颜色*/
    public int defaultLineColor = Color.rgb(33, 33, 33);
    public int defaultSegmentCount = 5;
    public int defaultThumbColor = 0xffffffff;
    public int defaultStrokeWidth;
    public int defaultThumbRadius;

    //相关属性
    public int segmentCount = 5;
    public int tickLength;
    public int lineColor;
    public int thumbColor;
    public int stepWidth;
    public int thumbRadius;
    public int strokeWidth;

    /**
     * Index into points; it must stay between 0 and segmentCount because onDraw and
     * isTouchingThumb read points.get(selectedIndex).
     */
    public int selectedIndex = 1;
    public float thumbX;
    public float dragX = 0;
    public float centerY;
    public int height;
    public int width;
    public List<Point> points = new ArrayList<>();
    public Paint linePaint;
    public Paint thumbPaint;

    public float downX = 0;

    public OnPointResultListener pointResultListener;
    public boolean dragging = false;

    public SetTextSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Not range-checked, so callers must pass a value from 0 to segmentCount.
     */
    public void setDefaultPosition(int defaultPosition) {
        this.selectedIndex = defaultPosition;
    }

    //  返回在靠近抬起点事件坐标附近的点位置
    public final Point findPointNearStep(float upX) {
        // The first point strictly within half a step wins and becomes the selection. With width
        // 500, thumbRadius 50 and segmentCount 5, the points sit at 50, 130, … 450, so upX 165 is
        // 35 from 130 and selects index 1. At upX 170 both neighbours are exactly 40 away, so the
        // method returns null and the selection stays as it was.
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            if (Math.abs(point.x - upX) < stepWidth / 2) {
                selectedIndex = i;
                return point;
            }
        }
        return null;
    }

    public final void init(Context context, AttributeSet attrs) {
        // Defaults are set first so that any attribute missing from the XML keeps them.
        defaultStrokeWidth = this.dpToPx(context, 2);
        defaultThumbRadius = this.dpToPx(context, 35);
        thumbRadius = defaultThumbRadius;
        lineColor = Color.rgb(33, 33, 33);
        strokeWidth = this.dpToPx(context, 2);
        thumbColor = 0xffffffff;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.J);
        // getIndexCount covers only the attributes actually given, so readAttribute never sees
        // unset ones.
        int attrCount = array.getIndexCount();
        for (int i = 0; i < attrCount; i++) {
            readAttribute(array.getIndex(i), array);
        }
        array.recycle();
        // The paints are built after the attributes are read, so XML colours and stroke width take
        // effect.
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(thumbColor);
        thumbPaint.setStyle(Paint.Style.FILL);
        // Software rendering is needed for the thumb's shadow layer, because hardware acceleration
        // ignores setShadowLayer on shapes on older API levels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        thumbPaint.setShadowLayer(2, 0, 0, Color.rgb(33, 33, 33));
    }

    public final void readAttribute(int index, TypedArray a) {
        if (index == R.styleable.J_sliderLineColor) {
            lineColor = a.getColor(index, defaultLineColor);
        } else if (index == R.styleable.J_sliderThumbColor) {
            thumbColor = a.getColor(index, defaultThumbColor);
        } else if (index == R.styleable.J_sliderStrokeWidth) {
            strokeWidth = a.getDimensionPixelSize(index, defaultStrokeWidth);
        } else if (index == R.styleable.J_sliderThumbRadius) {
            thumbRadius = a.getDimensionPixelSize(index, defaultThumbRadius);
        } else if (index == R.styleable.J_sliderSegmentCount) {
            // segmentCount is later a divisor in onSizeChanged, so it must be positive.
            segmentCount = a.getInteger(index, defaultSegmentCount);
        }
    }


    // 返回在点击事件坐标附近的点位置
    public final Point findPointNearTouch(float x) {
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            // The tolerance is a fixed 30 pixels and does not depend on stepWidth; the leftmost
            // matching point wins.
            if (Math.abs(point.x - x) < 30) {
                selectedIndex = i;
                return point;
            }
        }
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制中间的线
        float startX = points.get(0).x;
        float stopX = points.get(points.size() - 1).x;
        canvas.drawLine(startX, height / 2, stopX, height / 2, linePaint);
        //绘制上下的'|'
        for (Point p : points) {
            canvas.drawLine(p.x, height / 2 - tickLength, p.x, height / 2 + tickLength, linePaint);
        }
        //绘制点
        // 如果是拖动状态，将拖动位置限制在两端距边界一个半径以内
        if (dragging) {
            // The clamp keeps the whole thumb inside the view; with width 500 and radius 50, dragX
            // ends up between 50 and 450.
            if (dragX < thumbRadius) dragX = thumbRadius;
            if (dragX > width - thumbRadius) dragX = width - thumbRadius;
            thumbX = dragX;
        } else {
            thumbX = points.get(selectedIndex).x;
        }
        canvas.drawCircle(thumbX, centerY, thumbRadius, thumbPaint);
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
        centerY = height / 2;
        tickLength = h / 4;
        // Integer division leaves any remainder at the right end. Width 503 still gives a step of
        // 80, so the last point sits at 450.
        stepWidth = (width - thumbRadius * 2) / segmentCount;
        points.clear();
        // The bound is inclusive, so this adds segmentCount + 1 points, one at each end and one at
        // each step boundary.
        for (int i = 0; i <= segmentCount; i++) {
            /*x= 半径 + 步长 * i, y = view的高的一半*/
            Point point = new Point(thumbRadius + stepWidth * i, height / 2);
            points.add(point);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The action is not masked, so multi-touch pointer actions match no case and are simply
        // consumed.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getX();
                // A drag starts only if the press lands within thumbRadius of the selected point
                // horizontally.
                dragging = this.isTouchingThumb(downX);
                break;
            case MotionEvent.ACTION_UP:
                // Resetting dragX stops a stale drag position from carrying into the next gesture.
                dragX = 0;
                Point point = null;
                float upX = motionEvent.getX();
                if (dragging) {
                    //拖动过程中，查找靠近离开的点的点
                    point = this.findPointNearStep(upX);
                    if (point != null) {
                        invalidate();
                    }
                } else if (Math.abs(downX - upX) < 30) {
                    point = this.findPointNearTouch(upX);
                    if (point != null) {
                        invalidate();
                    }
                }
                // The listener is called on every release, even when no point matched and the
                // selection is unchanged.
                if (pointResultListener != null) {
                    pointResultListener.onPointResult(selectedIndex);
                }
                downX = 0;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    dragX = motionEvent.getX();
                    invalidate();
                }
                break;
        }
        // Returning true for every action keeps the later MOVE and UP events coming to this view.
        return true;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel; 35 dp at density 1.5 gives 52.5 + 0.5, which
        // truncates to 53.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    public final boolean isTouchingThumb(float downX) {
        return Math.abs(points.get(selectedIndex).x - downX) < thumbRadius;
    }

    public void setOnPointResultListener(OnPointResultListener pointResultListener) {
        this.pointResultListener = pointResultListener;
    }
}
