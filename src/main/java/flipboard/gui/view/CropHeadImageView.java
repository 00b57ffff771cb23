/*
 * Shows the top of an image when cropEnabled is set: if the view is relatively wider than the
 * drawable, it switches to a matrix that scales the drawable to the view's width from the top-left
 * corner, cutting off the lower part.
 */
package flipboard.gui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class CropHeadImageView extends ImageView {

    public boolean cropEnabled = false;

    public CropHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas c) {
        // For example, a 100×50 view with a 100×100 image gives 100·100 > 50·100, so the scale is
        // 1 and only the top 50 px show.
        if (getDrawable() != null && getHeight() > 0 && getWidth() > 0 && (getWidth() * getDrawable().getIntrinsicHeight() > getHeight() * getDrawable().getIntrinsicWidth()) && cropEnabled) {
            Matrix matrix = new Matrix();

            float scale = (float) getWidth() / getDrawable().getIntrinsicWidth();
            matrix.postScale(scale, scale);
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }

        super.onDraw(c);
    }
}
