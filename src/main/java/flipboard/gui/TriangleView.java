/*
 * Draws a filled triangle at a size and rotation set by code, ignoring the parent's measure specs.
 * setSize and setRotation rebuild the shared Path through updatePath. onMeasure swaps width and
 * height for sideways rotations, and onDraw turns the canvas half a turn for 180 and 270, so two
 * path shapes cover four directions.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TriangleView extends View {

    public final Paint paint = new Paint();
    public final Path path = new Path();

    public int width;
    public int height;
    public int rotation;

    public TriangleView(Context context) {
        super(context);
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillColor(@ColorInt int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    public void setSize(int width, int height) {
        // The path is rebuilt from the new arguments before the fields are updated, because
        // updatePath takes them as parameters.
        if (this.width != width || this.height != height)
            updatePath(rotation, width, height);

        this.width = width;
        this.height = height;
    }

    public final void updatePath(int rotation, int width, int height) {
        path.reset();
        // For 0 and 180 the apex is top-centre over a bottom base. Otherwise the triangle points
        // right, with width as its vertical extent, for example width 20 and height 10 give points
        // (0,0), (0,20) and (10,10), matching the 10 by 20 size from onMeasure.
        if (rotation % 180 == 0) {
            path.moveTo(0, height);
            path.lineTo(width, height);
            path.lineTo(width / 2, 0);
        } else {
            path.moveTo(0, 0);
            path.lineTo(0, width);
            path.lineTo(height, width / 2);
        }
        path.close();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // for 180 and 270 degrees the path is drawn turned around the view's center
        boolean invert = rotation == 180 || rotation == 270;
        if (invert) {
            canvas.save();
            canvas.rotate(180f, measuredWidth / 2f, measuredHeight / 2f);
        }
        canvas.drawPath(path, paint);
        if (invert) {
            canvas.restore();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (rotation % 180 == 0)
            setMeasuredDimension(width, height);
        else
            setMeasuredDimension(height, width);
    }

    public void setRotation(int degree) {
        // Full turns are dropped, for example 450 becomes 90.
        degree = degree % 360;
        if (rotation != degree) {
            rotation = degree;
            updatePath(degree, width, height);
        }
    }

}
