/*
 * Draws a spinner of twelve lines around the view's centre, each fainter than the one before, and
 * turns it by moving the start angle. A main-thread Handler runs tickRunnable every 50 ms; each
 * run advances startAngle by one step and invalidates, so onDraw repaints at the new angle.
 * Attributes are read once at construction, and initPaint turns them into the per-line colours.
 * Spinning starts on attach when autoStart is set and stops on detach.
 */
package flipboard.gui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import flipboard.app.R;

/**
 * 旋转的线条式加载指示器
 */
public class ActivityIndicatorView extends View {

    /**
     * 线的数量,此为12
     */
    public final int lineCount = 12;

    /**
     * 角度偏移,此为0
     */
    public final int angleOffset = 0;

    /**
     * 角度步长 : 360°/lineCount
     */
    public final int angleStep = 360 / lineCount;
    /**
     * 颜色 : 默认为白色 rgb(255,255,255)
     */
    public int color = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
    /**
     * 起始角度
     */
    public int startAngle = 0;
    /**
     * 斜线笔刷宽度:根据控件宽度比例计算
     */
    public float strokeWidth = 0;

    /**
     * 是否自动轮转
     */
    public boolean autoStart;

    /**
     * The twelve lines share this paint, so onDraw sets the stroke width and the colour before
     * drawing each line.
     */
    public Paint paint;

    /**
     * 每条线的颜色,透明度依次递减
     */
    public int[] colors = new int[lineCount];

    /**
     * 处理旋转流程的 [Handler]
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 旋转角度流程 {@link ActivityIndicatorView#tickRunnable}
     */
    public Runnable tickRunnable = new Runnable() {
        // Each run schedules the next one, so a single post keeps the spinner turning about 20
        // times a second until the callback is removed; every tick moves it by exactly the 30°
        // between neighbouring lines.
        public void run() {
            startAngle += angleStep;
            invalidate();
            // 延迟50毫秒后再次执行
            handler.postDelayed(tickRunnable, 50);
        }
    };

    public ActivityIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    /**
     * 读取在xml布局中定义的自定义属性
     */
    public final void readAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Entries are read by index from the styleable array; missing ones keep the current field
        // values, except autoStart, which defaults to true.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActivityIndicatorView, defStyleAttr, defStyleRes);

        // 颜色:默认为白色
        color = a.getColor(1, color);
        // 角度:默认为 0
        startAngle = a.getInt(2, startAngle);
        // 笔刷宽度:默认为 0,到时候根据控件大小计算
        strokeWidth = a.getDimension(3, strokeWidth);
        // 自动旋转
        autoStart = a.getBoolean(0, true);

        a.recycle();
        // Must run after the attributes are read, because the per-line colours come from the color
        // just loaded.
        initPaint();
    }

    /**
     * 初始化线条的笔刷和各线条的颜色
     */
    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int alpha = Color.alpha(color), r = Color.red(color)
                , g = Color.green(color), b = Color.blue(color);

        int colorStep = Math.abs(alpha + angleOffset) / lineCount;

        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.argb(alpha - colorStep * i, r, g, b);
        }

        //  线的顶端为圆形
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Together with onDetachedFromWindow, which removes the pending tick, this keeps the loop
        // running only while the view is attached.
        if (autoStart) startSpinning();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != handler) {
            stopSpinning();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int horizontalCenter = getWidth() / 2;
        int verticalCenter = getHeight() / 2;

        // 控件的宽度:padding
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                // 控件的高度:padding
                getHeight() - getPaddingTop() - getPaddingBottom());
        // 圆的半径
        float radius = size * 0.5f;

        // {init} stroke again
        if (0 == strokeWidth) {
            // Set on the first draw when no width was given, then kept: radius/2 * cos 15° / 2,
            // about 0.24 of the radius, so a 100 px view (radius 50) gets about 12 px.
            strokeWidth = polarX(15, radius / 2) / 2;
        }

        paint.setStrokeWidth(strokeWidth);

        // {draw} lines
        for (int i = 0; i < colors.length; i++) {

            paint.setColor(colors[i]);

            // Line i sits at startAngle minus 30° times i, so the opaque line leads and the fading
            // ones trail behind as startAngle grows. Each line runs from half the radius to the
            // radius less half the stroke, which keeps the round cap inside the circle.
            canvas.drawLine(
                    // {x1}
                    horizontalCenter + polarX(startAngle + i * -angleStep + angleOffset, radius / 2),
                    // {y1}
                    verticalCenter + polarY(startAngle + i * -angleStep + angleOffset, radius / 2),
                    // {x2}
                    horizontalCenter + polarX(startAngle + i * -angleStep + angleOffset, radius - strokeWidth / 2),
                    // {y2}
                    verticalCenter + polarY(startAngle + i * -angleStep + angleOffset, radius - strokeWidth / 2),
                    // {paint}
                    paint);
        }
    }

    /**
     * 极坐标X轴坐标位置计算
     *
     * @param angle  角度
     * @param radius 半径
     * @return 坐标系中点的位置 X
     */
    public final float polarX(int angle, float radius) {
        return (float) (radius * Math.cos((angle * Math.PI) / 180d));
    }

    /**
     * 极坐标Y轴坐标位置计算
     *
     * @param angle  角度
     * @param radius 半径
     * @return 坐标系中点的位置 Y
     */
    public final float polarY(int angle, float radius) {
        return (float) (radius * Math.sin((angle * Math.PI) / 180d));
    }

    public void startSpinning() {
        // Removing first stops a repeated call from starting a second loop that would spin twice
        // as fast.
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }

    public void stopSpinning() {
        handler.removeCallbacks(tickRunnable);
    }

    public void setColor(int color) {
        this.color = color;
    }


    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
