/*
 * A view group that hosts one flippable child view, stretched to fill it, and tracks how recently
 * and how heavily that child redraws. Invalidations coming up from the child update the awake and
 * fresh flags and their timestamps. When the container was asleep, it notifies its parent, which
 * must be a FlipTransitionViews, and marks the renderer's page at pageIndex as a placeholder. A
 * child is either given up front or built lazily by the ChildGenerator when the container becomes
 * visible, and a generated child is dropped once the flip position is more than four pages away.
 * While not visible, drawing, touch and hover are suppressed.
 */
package flipboard.app.flipping;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

public class FlippingContainer extends ViewGroup implements FLViewIntf {
	public FlippableChild child;
	public int pageIndex;
	/**
	 * Only set true here, on any invalidation and in markActive; a false value at the next child
	 * invalidation triggers the parent notification.
	 */
	public boolean awake = true;
	/**
	 * Set by markActive and by large invalidations; markActive treats false as asleep.
	 */
	public boolean fresh = true;
	public long lastInvalidateTime;
	public long lastLargeInvalidateTime;
	public boolean pending;
	public boolean visible = true;
	/** Set by a flow on the container of its first page. */
	public boolean isFirstPage;
	public final ChildGenerator childGenerator;
	public List<OnVisibilityChangedListener> visibilityListeners = new LinkedList<>();
	public boolean drawing;
	public final float density;

	/**
	 * At least one of child or childGenerator must be non-null; with only a generator, the child
	 * is added later by ensureChild.
	 */
	public FlippingContainer(Context context, @Nullable FlippableChild child, @Nullable ChildGenerator childGenerator, int pageIndex) {
		super(context);
		this.child = child;
		this.childGenerator = childGenerator;
		if (child == null && childGenerator == null) {
			throw new IllegalArgumentException("Both child and childGenerator are null");
		}
		if (child != null) {
			addView(child.getView());
		}
		this.pageIndex = pageIndex;
		setWillNotDraw(false);
		// Display density, used to turn dirty-rectangle pixels into dp in invalidateChildInParent.
		density = getResources().getDisplayMetrics().density;
	}

	public interface ChildGenerator {
		FlippableChild create();
	}

	public void addVisibilityListener(OnVisibilityChangedListener visibilityListener) {
		// Null and duplicate listeners are ignored, so each listener is called once per
		// setVisible.
		if (visibilityListener != null && !visibilityListeners.contains(visibilityListener)) {
			visibilityListeners.add(visibilityListener);
		}
	}

	@Override
	public void onFlipStateChanged(boolean value, int pageDelta) {
		// drop generated children once they are far away from the current page
		if (childGenerator != null && Math.abs(pageDelta) > 4) {
			removeAllViews();
			child = null;
		}
	}

	/**
	 * Needs a non-null childGenerator whenever child is null; returns true only when a new child
	 * was created and added.
	 */
	public boolean ensureChild() {
		if (child == null) {
			child = childGenerator.create();
			addView(child.getView());
			return true;
		}
		return false;
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		// Records whether the last draw pass actually rendered content.
		drawing = visible;
		if (visible) {
			super.draw(canvas);
		}
	}

	public void markActive() {
		// Uses fresh as the asleep test, unlike invalidateChildInParent, which uses awake.
		boolean wasAsleep = !fresh;
		lastLargeInvalidateTime = lastInvalidateTime = System.currentTimeMillis();
		awake = true;
		fresh = true;
		if (wasAsleep) {
			((FlipTransitionViews) getParent()).onChildInvalidated();
		}
	}

	@Override
	public ViewParent invalidateChildInParent(int[] location, @NonNull Rect dirty) {
		boolean wasAsleep = !awake;
		long timestamp = System.currentTimeMillis();
		awake = true;
		lastInvalidateTime = timestamp;
		// Dirty area in square dp: a 100x100 px rectangle at density 2 gives 50*50 = 2500, which
		// is large; 40x40 px gives 20*20 = 400, which is not.
		float usedCells = dirty.width() / this.density * dirty.height() / this.density;
		boolean largeInvalidate = usedCells > 1000;
		if(largeInvalidate) {
			lastLargeInvalidateTime = timestamp;
			fresh = true;
		}
		// The parent is read before the super call and used after it, so it must be a
		// FlipTransitionViews.
		FlipTransitionViews transitionViews = (FlipTransitionViews) getParent();
		ViewParent result = super.invalidateChildInParent(location, dirty);
		if (wasAsleep) {
			transitionViews.onChildInvalidated();
			SinglePage page = transitionViews.renderer.getPage(pageIndex);
			if (page != null) {
				page.placeholder = true;
			}
		}
		return result;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// Every child is placed at the origin and given the container's full size.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, width, height);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setVisible(boolean visible) {
		// Listeners and invalidate() are View-tree work, so this must run on the main looper's
		// thread.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			throw new RuntimeException("Wrong thread, setVisible must be called on the UI thread");
		}
		// Listeners hear every call, even when visibility does not change.
		for (OnVisibilityChangedListener visibilityListener : visibilityListeners) {
			visibilityListener.onVisibilityChanged(visible);
		}
		if (visible) {
			// Runs before the flag changes, so becoming visible rebuilds a child dropped by
			// onFlipStateChanged.
			ensureChild();
		}
		if (this.visible != visible) {
			this.visible = visible;
			invalidate();
		}
	}

	public void drawChild(Canvas canvas) {
		// Requires a child; throws NullPointerException after the child was dropped and before
		// ensureChild.
		child.drawToCanvas(canvas, child.getCurrentPage());
	}

	@Override
	public boolean dispatchHoverEvent(@NonNull MotionEvent event) {
		// An invisible container reports hover events as unhandled without passing them to
		// children.
		return visible && super.dispatchHoverEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
		return visible && super.dispatchTouchEvent(event);
	}

	/**
	 * @return true if this container is currently visible, false otherwise
	 */
	public boolean isVisible() {
		return visible;
	}

	public void removeVisibilityListener(OnVisibilityChangedListener visibilityListener) {
		visibilityListeners.remove(visibilityListener);
	}

	@Override
	public boolean isOpaque() {
		// Reported opaque only while visible, since draw paints nothing otherwise.
		return visible;
	}

	@Nullable
	public View getChild() {
		return child != null ? child.getView() : null;
	}

	public void markPending() {
		pending = true;
	}

	@Override
	public boolean onHoverEvent(@NonNull MotionEvent event) {
		return visible && super.onHoverEvent(event);
	}

	public interface OnVisibilityChangedListener {
		void onVisibilityChanged(boolean visible);
	}

}
