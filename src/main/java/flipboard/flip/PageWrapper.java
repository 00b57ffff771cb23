package flipboard.flip;

import android.animation.ObjectAnimator;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds one page of a {@link FlipView} and draws it as two halves. The first half (top, or left when
 * horizontal) turns with {@link #rightProgress}, the flip between the previous page and this one; it
 * shows once that flip is past half way. The second half turns with {@link #leftProgress}, the flip
 * between this page and {@link #nextPage}; it shows until that flip is past half way. Progress runs
 * from 0 to {@link Utils#MAX_PROGRESS}: a page at rest has leftProgress 0 and rightProgress
 * MAX_PROGRESS.
 */
public class PageWrapper extends FrameLayout {
  public final View contentView;
  public float leftProgress = 0;
  public float rightProgress = Utils.MAX_PROGRESS;
  public PageWrapper nextPage;
  public boolean initialized;

  private final ObjectAnimator animator;
  private final Camera camera = new Camera();
  private final Matrix matrix = new Matrix();
  private FlipView.Orientation orientation = FlipView.Orientation.VERTICAL;
  private int fallbackBackgroundColor;

  public PageWrapper(View contentView) {
    super(contentView.getContext());
    this.contentView = contentView;
    if (contentView.getParent() instanceof ViewGroup) {
      ((ViewGroup) contentView.getParent()).removeView(contentView);
    }
    addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    animator = ObjectAnimator.ofFloat(this, "progress", 0);
  }

  public ObjectAnimator getAnimator() {
    return animator;
  }

  public float getProgress() {
    return leftProgress;
  }

  /**
   * Turns the flip between this page and the next: both this page's second half and the next page's
   * first half follow it.
   */
  public void setProgress(float progress) {
    leftProgress = progress;
    if (nextPage != null) {
      nextPage.rightProgress = progress;
      nextPage.invalidate();
    }
    invalidate();
    if (getParent() instanceof FlipView) {
      ((FlipView) getParent()).updateChildOrder();
    }
  }

  public void setFallbackBackgroundColor(int color) {
    fallbackBackgroundColor = color;
    invalidate();
  }

  public void setOrientation(FlipView.Orientation orientation) {
    this.orientation = orientation;
    invalidate();
  }

  /**
   * A page caught part way through its flip can still be turned either way.
   */
  public boolean canScroll() {
    return animator.isRunning() || (leftProgress > 0 && leftProgress < Utils.MAX_PROGRESS);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    float half = Utils.MAX_PROGRESS / 2;
    if (rightProgress >= half) {
      drawHalf(canvas, true, Utils.MAX_PROGRESS - rightProgress);
    }
    if (leftProgress <= half) {
      drawHalf(canvas, false, leftProgress);
    }
  }

  private void drawHalf(Canvas canvas, boolean first, float angle) {
    boolean vertical = orientation == FlipView.Orientation.VERTICAL;
    int width = getWidth();
    int height = getHeight();
    float centerX = width / 2f;
    float centerY = height / 2f;
    canvas.save();
    if (angle != 0) {
      float degrees = (float) Math.toDegrees(angle) * (first ? -1 : 1);
      camera.save();
      if (vertical) {
        camera.rotateX(degrees);
      } else {
        camera.rotateY(-degrees);
      }
      camera.getMatrix(matrix);
      camera.restore();
      matrix.preTranslate(-centerX, -centerY);
      matrix.postTranslate(centerX, centerY);
      canvas.concat(matrix);
    }
    if (vertical) {
      canvas.clipRect(0, first ? 0 : centerY, width, first ? centerY : height);
    } else {
      canvas.clipRect(first ? 0 : centerX, 0, first ? centerX : width, height);
    }
    canvas.drawColor(fallbackBackgroundColor);
    super.dispatchDraw(canvas);
    canvas.restore();
  }
}
