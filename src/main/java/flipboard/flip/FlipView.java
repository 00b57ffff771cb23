/*
 * Hosts a stack of page wrappers that flip one at a time, fed by an adapter that instantiates,
 * destroys and positions page items kept in a sparse index-to-item map. Touch input enters through
 * onInterceptTouchEvent, which decides when a drag starts, picks the page to move and caches its
 * neighbours; onTouchEvent turns finger travel into a progress value on the current page, and
 * finishFlip animates that page to a resting end on release. Pages are chained through each
 * wrapper's nextPage link, with optional head and tail pages at the ends, and the drawing order is
 * rebuilt after each change so the fully visible page draws last. Page changes are bracketed by
 * the adapter's startUpdate and finishUpdate, with pages beyond offscreenPageLimit recycled and
 * those within it created.
 */
package flipboard.flip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

/**
 * View that flips through pages provided by a {@link FlipAdapter}.<br>
 *<br>
 * WARNING: ONLY {@link #addView(View)} AND {@link #removeView(View)} ARE SUPPORTED. ALL OTHER VARIATIONS OF
 * {@link #addView}, {@link #removeAllViews}, etc. WILL THROW AN EXCEPTION.<br>
 *<br>
 * Data changes are picked up through the adapter's data set observer, which recycles any cached pages
 * that are no longer part of the data set.
 */
public class FlipView extends FrameLayout implements ViewPagerInterface {
  /**
   * Bounds an over flip: onTouchEvent keeps head page progress at or above this value and
   * tail-side progress at or below it.
   */
  public double maxOverFlip = Utils.MAX_PROGRESS / 2.25;

  /**
   * States of FlipView that will be passed events.
   */
  public enum FlipState {
    /** {@link FlipView} is currently in drag flip from user input */ FLIPPING,
    /** {@link FlipView} is currently in flip animation mode either forwards or backwards */ ANIMATING,
    /** {@link FlipView} is IDLE, no current child views are animating. */ IDLE
  }

  /**
   * Scroll direction which {@link FlipView} will flip pages across.
   */
  public enum Orientation {
    /** Scroll horizontally */ HORIZONTAL,
    /** Scroll vertically */ VERTICAL
  }

  /**
   * Callback for listening to over flip events with progress of the overflip.
   */
  public interface OnOverFlipListener {
    void onOverFlip(float progress);
    void onOverFlipRelease(float progress);
  }

  /**
   * Callback for page selection events.
   */
  public interface OnPageChangeListener {
    void onPageSelected(int position);
  }

  /**
   * Callback for listening to changes in the state of the FlipView
   */
  public interface OnFlipStateChangeListener {
    void onFlipStateChanged(FlipState flipState);
  }

  /**
   * Progress of the current page when the drag began or last hit an end; calculateFlipProgress
   * adds the finger-derived change to it.
   */
  public float baseProgress;
  /**
   * -2 means no pages are selected, -1 means the head page is current, and any other value is an
   * adapter index.
   */
  public int currentIndex;
  public Object currentPageItem;
  public boolean dragging;
  /**
   * Touch-down point, used to measure slop and to pick the drag direction.
   */
  public float downX, downY;
  /**
   * True when the finger is at a smaller coordinate than the touch-down point; a drag that starts
   * with it false makes the previous page the one being moved.
   */
  public boolean forward;
  /**
   * Set by finishFlip and cleared only on the next ACTION_DOWN, so the rest of a released gesture
   * is ignored.
   */
  public boolean settling;
  /**
   * Cached pages keyed by adapter index; a missing key means that page has not been created or was
   * recycled.
   */
  public SparseArray<Object> pageItems = new SparseArray<Object>();
  /**
   * Reference point for calculateFlipProgress; it is set when a drag starts and reset only when
   * progress hits an end, so distance is measured from there rather than from the previous event.
   */
  public float lastTouchX, lastTouchY;
  /**
   * Pixels per second above which onTouchEvent ends the drag at once.
   */
  public int maxFlingVelocity;
  public int minFlingVelocity;
  public int pageCount;
  public float touchSlop;
  public VelocityTracker velocityTracker;
  public Orientation orientation = Orientation.VERTICAL;
  /**
   * Number of pages kept on each side of currentIndex; setOffscreenPageLimit rejects values below
   * 1.
   */
  public int offscreenPageLimit = 1;

  public OnOverFlipListener headOverFlipListener;
  public OnOverFlipListener tailOverFlipListener;

  public FlipAdapter adapter;
  /**
   * Wrapper the drag moves; it is the head page when currentIndex is -1 and null after
   * selectPage(-2).
   */
  public PageWrapper currentPage;
  public OnPageChangeListener pageChangeListener;
  /**
   * Applied only inside addView, so wrappers created before setFallbackBackgroundColor keep their
   * earlier color.
   */
  public int fallbackBackgroundColor;
  /**
   * Head and tail wrappers are children but are never stored in pageItems, and findPageWrapper
   * skips them.
   */
  public PageWrapper headPage;
  public PageWrapper tailPage;

  /**
   * When false, onInterceptTouchEvent ignores touches until the state returns to IDLE.
   */
  public boolean fastFlipEnabled = true;

  /**
   * Maps drawing position to child index; read by getChildDrawingOrder, which
   * setChildrenDrawingOrderEnabled in initView makes the framework call.
   */
  public SparseIntArray childDrawingOrder = new SparseIntArray();
  public FlipState flipState = FlipState.IDLE;
  public OnFlipStateChangeListener flipStateListener;

  /**
   * Must call {@link #setAdapter(FlipAdapter)} after instantiating FlipView directly.
   */
  public FlipView(Context context) {
    super(context);
    initView();
  }

  /**
   * Returns true when v or any descendant under the point (x, y), given in v's coordinates, can
   * scroll in direction. Children are tested topmost first; stopOnGroups picks the axis, true for
   * vertical and false for horizontal.
   */
  public static boolean canScrollRecursively(View v, boolean stopOnGroups, int direction, int x, int y) {
    if (v == null) {
      return false;
    }

    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      final int scrollX = v.getScrollX();
      final int scrollY = v.getScrollY();
      for (int i = g.getChildCount() - 1; i >= 0; i--) {
        final View child = g.getChildAt(i);
        // The point is shifted by the parent's scroll and the child's offset; for example x 50
        // with scrollX 10 inside a child whose left is 20 becomes 40 in that child.
        if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight() && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()) {
          if (canScrollRecursively(child, stopOnGroups, direction, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
            return true;
          }
        }
      }
    }

    return stopOnGroups ? ViewCompat.canScrollVertically(v, direction) : ViewCompat.canScrollHorizontally(v, direction);
  }

  /**
   * Returns the first cached page whose left progress is at most half of MAX_PROGRESS and right
   * progress at least half, the page straddling the midpoint. With no such page it throws
   * IllegalStateException, which updateChildOrder catches to skip reordering.
   */
  private int getFullyVisibleIndex() {
    for(int i = 0; i < pageCount; i++) {
      Object item = pageItems.get(i);
      if(item == null) {
        continue;
      }
      PageWrapper page = findPageWrapper(item);
      if(page.leftProgress <= Utils.MAX_PROGRESS / 2 && page.rightProgress >= Utils.MAX_PROGRESS / 2) {
        return i;
      }
    }
    throw new IllegalStateException();
  }

  /**
   * Scroll to specified page
   */
  @Override
  public void scrollToPage(int index, boolean smoothScroll) {
    if(index < 0 || index >= pageCount) {
      throw new IndexOutOfBoundsException();
    }

    // Jumping selects, recycles and refills in one update batch, so only the pages around the
    // target are created.
    if(!smoothScroll) {
      adapter.startUpdate(this);
      selectPage(index);
      recycleOutOfRange();
      ensureVisiblePages();
      adapter.finishUpdate(this);
    } else {
      // ensure pages are created
      int min_idx = Math.min(currentIndex, index);
      int max_idx = Math.max(currentIndex, index);

      adapter.startUpdate(this);
      for(int i = min_idx; i < max_idx + 1; i++) {
        getOrCreatePage(i);
      }
      adapter.finishUpdate(this);

      long delay = 0;
      int delay_between = 30;
      int duration = 800;
      // A target equal to currentIndex gives direction -1, and the loop below then runs once for
      // that page.
      int direction = index > currentIndex ? 1 : -1;

      // flip in the direction of the index
      for(int i = currentIndex; direction == 1 ? i < index + 1 : i > index - 1; i += direction == 1 ? 1 : -1) {
        // Walks from currentIndex to index inclusive, starting each page's animator 30 ms after
        // the previous one; going from 2 to 5, pages 2, 3, 4 and 5 start at 0, 30, 60 and 90 ms
        // and each runs 800 ms.
        Object item = pageItems.get(i);
        PageWrapper page = findPageWrapper(item);

        ObjectAnimator animator = page.getAnimator();
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        // Pages flipped forward animate to MAX_PROGRESS and pages flipped back animate to 0,
        // matching the starting progress set in getOrCreatePage. The target page stays open at 0.
        animator.setFloatValues(direction == 1 && i != index ? Utils.MAX_PROGRESS : 0);
        animator.start();

        delay += delay_between;

        // recycle pages when target index is reached
        if(i == index) {
          final ObjectAnimator finalAnimator = animator;
          animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              finalAnimator.removeListener(this);
              adapter.startUpdate(FlipView.this);
              recycleOutOfRange();
              adapter.finishUpdate(FlipView.this);
            }
          });
        }
      }

      // Selection happens at once, before the animations end, so currentIndex already names the
      // target while pages are still moving.
      selectPage(index);
      setFlipState(FlipState.ANIMATING);
    }
  }

  /**
   * WARNING: All other variations of {@link android.view.ViewGroup#addView} are not supported.
   */
  @Override
  public void addView(View child) {
    // The shared animatorListener lets the end of any page animation return the view to IDLE once
    // no other page is animating.
    PageWrapper pageWrapper = new PageWrapper(child);
    pageWrapper.setFallbackBackgroundColor(fallbackBackgroundColor);
    pageWrapper.getAnimator().addListener(animatorListener);

    // Calling super directly bypasses this class's overloads, which throw; index -1 appends the
    // wrapper as the last child.
    super.addView(pageWrapper, -1, generateDefaultLayoutParams());
  }

  /**
   * Calculates the flip progress of the current page from the touch movement in {@link #onTouchEvent(MotionEvent)}
   */
  public final float calculateFlipProgress(MotionEvent event) {
    // Returns baseProgress plus an angle in radians derived from the travel since lastTouchX or
    // lastTouchY. Example: size 1000 px, density 2 (min 200), last 800, current 700: difference
    // -100, start 800 lies past the midpoint 500 so becomes 300, diameter 600, -2 * 100 / 600 + 1
    // = 0.667, acos gives about 0.841, kept positive, result baseProgress + 0.841.
    boolean vertical = orientation == Orientation.VERTICAL;

    float current, last;
    if (vertical) {
      current = event.getY();
      last = lastTouchY;
    } else {
      current = event.getX();
      last = lastTouchX;
    }

    float difference = current - last;
    float distance = Math.abs(difference);
    int size = vertical ? getHeight() : getWidth();
    float start = vertical ? lastTouchY : lastTouchX;

    int height = size / 2;

    // The start point becomes its distance from the midpoint when moving away from it in that
    // half, and a quarter of the size otherwise; a larger value means more travel for the same
    // angle.
    if (difference < 0 && start > height) {
      start -= height;
    } else if (difference > 0 && start < height) {
      start = height - start;
    } else {
      start = height / 2;
    }

    // At least 100 dp is used as the radius so a touch near the midpoint does not make the page
    // jump.
    float min = 100 * getResources().getDisplayMetrics().density;
    double diameter = Math.max(start, min) * 2.0;
    float progress = (float) (distance / diameter * -2.0);
    progress = Utils.clamp(progress + 1, -1, 1);
    // After the clamp, acos maps the range into 0 to pi; the sign then follows the finger,
    // negative when moving toward larger coordinates.
    progress = (float) Math.acos(progress);
    if (difference > 0) {
      progress *= -1;
    }

    return progress + baseProgress;
  }

  /**
   * True when a neighbouring page exists in that direction, otherwise defers to the current page;
   * canScrollHorizontally and canScrollVertically use this so ancestors see the pager as
   * scrollable.
   */
  public final boolean canScrollInDirection(int direction) {
    if(direction < 0 && currentIndex > 0) {
      return true;
    }
    if(direction > 0 && currentIndex < pageCount - 1) {
      return true;
    }
    return currentPage != null && currentPage.canScroll();
  }

  /**
   * Allows FlipView to catch DPAD key events.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    int keyCode = event.getKeyCode();
    // Only key release acts; the matching arrow keys return true even at the first or last page,
    // so they are consumed there too.
    if(event.getAction() == KeyEvent.ACTION_UP) {

      boolean vertical = orientation == Orientation.VERTICAL;
      if(vertical) {
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
          if(currentIndex > 0) {
            scrollToPage(currentIndex - 1, false);
          }
          return true;
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
          if(currentIndex < pageCount - 1) {
            scrollToPage(currentIndex + 1, false);
          }
          return true;
        }
      } else {
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
          if(currentIndex > 0) {
            scrollToPage(currentIndex - 1, true);
          }
          return true;
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
          if(currentIndex < pageCount - 1) {
            scrollToPage(currentIndex + 1, true);
          }
          return true;
        }
      }
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * Destroys every cached item inside one adapter update batch.
   */
  public final void recycleAllPages() {
    adapter.startUpdate(this);

    for(int i = 0; i < pageCount; i++) {
      Object obj = pageItems.get(i);
      if(obj != null) {
        adapter.destroyItem(this, i, obj);
        pageItems.remove(i);
      }
    }

    adapter.finishUpdate(this);
  }

  /**
   * Get the X or Y velocity, depending on the orientation
   */
  public final float getVelocity() {
    // Units of 1000 give pixels per second; a positive value means the finger moves toward larger
    // coordinates.
    velocityTracker.computeCurrentVelocity(1000);
    switch(orientation) {
      case VERTICAL:
        return velocityTracker.getYVelocity();
      case HORIZONTAL:
        return velocityTracker.getXVelocity();
      default:
        return 0;
    }
  }

  public final void recycleDistantPage(int index) {
    // dont clear anything w/i range
    if(index >= currentIndex - offscreenPageLimit && index <= currentIndex + offscreenPageLimit) {
      return;
    }
    Object item = pageItems.get(index);
    PageWrapper pageWrapper = item != null ? findPageWrapper(item) : null;
    if(pageWrapper != null) {
      // A page still animating is kept; animatorListener calls recycleOutOfRange again once all
      // animations end.
      if(pageWrapper.getAnimator().isRunning()) {
        return;
      }

      // clear left page's pointer to this page
      Object leftItem = pageItems.get(index - 1);
      if(leftItem != null) {
        PageWrapper leftPage = findPageWrapper(leftItem);
        leftPage.nextPage = null;
      }

      // The adapter is told to destroy the item before it leaves the map, and drawing order is
      // rebuilt because a child is gone.
      adapter.destroyItem(this, index, item);
      pageItems.remove(index);
      updateChildOrder();
    }
  }

  /**
   * Recycle any pages that are out of range of {@link #offscreenPageLimit}.
   */
  public void recycleOutOfRange() {
    // clear left pages
    for (int i = currentIndex - offscreenPageLimit - 1; i >= 0; i--) {
      recycleDistantPage(i);
    }

    // clear right pages
    for (int i = currentIndex + offscreenPageLimit + 1; i < pageCount; i++) {
      recycleDistantPage(i);
    }
  }

  /**
   * Ensure that all pages that should currently be visible, are created and visible.
   */
  public void ensureVisiblePages() {
    // draw offscreenPageLimit # of pages to the left or right of currentIndex
    for (int i = currentIndex - offscreenPageLimit; i <= currentIndex + offscreenPageLimit; i++) {
      if (i >= 0 && i < pageCount) {
        getOrCreatePage(i);
        getOrCreatePage(i);
      }
    }
  }

  /**
   * Lazy add page based on index and current data. Also stitches page to other pages accordingly.
   *
   * @return the page item at the index
   */
  public final Object getOrCreatePage(int index) {
    // Returns the cached item for index, or instantiates it through the adapter, caches it and
    // links it to its cached neighbours.
    if(index < 0 || index > pageCount - 1) {
      throw new IndexOutOfBoundsException();
    }

    Object obj = pageItems.get(index);
    PageWrapper pageWrapper = obj == null ? null : findPageWrapper(obj);

    if(pageWrapper == null) {
      // The new item is cached before the wrapper lookup; findPageWrapper then finds the child
      // whose content the adapter matches to it.
      obj = adapter.instantiateItem(this, index);
      pageItems.put(index, obj);
      updateChildOrder();

      pageWrapper = findPageWrapper(obj);
      pageWrapper.setOrientation(orientation);

      // set start progress for pages to left and right of selected page
      if(index < currentIndex) {
        pageWrapper.leftProgress = Utils.MAX_PROGRESS;
      } else if(index > currentIndex) {
        pageWrapper.rightProgress = 0;
      }

      // stitch left page to new page
      Object leftItem = pageItems.get(index - 1);
      if(leftItem != null) {
        PageWrapper luv = findPageWrapper(leftItem);
        luv.nextPage = pageWrapper;
      } else if(index == 0 && headPage != null) {
        headPage.nextPage = pageWrapper;
      }

      // stitch new page to right page
      Object rightItem = pageItems.get(index + 1);
      if(rightItem != null) {
        pageWrapper.nextPage = findPageWrapper(rightItem);
      } else if(index == pageCount - 1 && tailPage != null) {
        pageWrapper.nextPage = tailPage;
      }
    }
    return obj;
  }


  public final void initView() {
    setChildrenDrawingOrderEnabled(true);
    ViewConfiguration vc = ViewConfiguration.get(getContext());
    minFlingVelocity = vc.getScaledMinimumFlingVelocity();
    touchSlop = vc.getScaledTouchSlop();
    // Fling speed above 3000 dp per second ends a drag; at density 2 that is 6000 px per second.
    maxFlingVelocity = (int) (3000.0f * getResources().getDisplayMetrics().density);
  }

  /**
   * Rebuilds the drawing order: head page, earlier pages in ascending order, later pages from
   * farthest to nearest, tail page, and finally the fully visible page so it draws on top. Example
   * with a head, pages 2, 3 and 4 cached and 3 visible: head, 2, 4, then 3. Redraw is requested
   * only when some entry was written.
   */
  public void updateChildOrder() {
    int fullyVisibleIndex = 0;
    try {
      fullyVisibleIndex = getFullyVisibleIndex();
    } catch(IllegalStateException e) {
      return;
    }

    int pos = 0;
    boolean invalidate = false;
    childDrawingOrder.clear();

    if(headPage != null) {
      int childViewIndex = indexOfChild(headPage);
      if(childViewIndex != childDrawingOrder.get(pos)) {
        invalidate = true;
        childDrawingOrder.put(pos, childViewIndex);
      }
      pos++;
    }
    for(int index = 0; index < fullyVisibleIndex; index++) {
      if(pageItems.get(index) != null) {
        PageWrapper pageWrapper = findPageWrapper(pageItems.get(index));
        int childViewIndex = indexOfChild(pageWrapper);
        if(childViewIndex != childDrawingOrder.get(pos)) {
          invalidate = true;
          childDrawingOrder.put(pos, childViewIndex);
        }
        pos++;
      }
    }

    for(int index = pageCount - 1; index > fullyVisibleIndex; index--) {
      if(pageItems.get(index) != null) {
        PageWrapper pageWrapper = findPageWrapper(pageItems.get(index));
        int childViewIndex = indexOfChild(pageWrapper);
        if(childViewIndex != childDrawingOrder.get(pos)) {
          invalidate = true;
          childDrawingOrder.put(pos, childViewIndex);
        }
        pos++;
      }
    }
    if(tailPage != null) {
      int childViewIndex = indexOfChild(tailPage);
      if(childViewIndex != childDrawingOrder.get(pos)) {
        invalidate = true;
        childDrawingOrder.put(pos, childViewIndex);
      }
      pos++;
    }
    int childViewIndex = indexOfChild(findPageWrapper(pageItems.get(fullyVisibleIndex)));
    if(childViewIndex != childDrawingOrder.get(pos)) {
      invalidate = true;
      childDrawingOrder.put(pos, childViewIndex);
    }
    pos++;

    for(int i = pos; i < childDrawingOrder.size(); i++) {
      invalidate = true;
      childDrawingOrder.removeAt(i);
    }
    if(invalidate) {
      invalidate();
    }
  }

  /**
   * Marks the gesture settled, then chooses where the current page rests: at the last page it
   * rests at 0, for the head page at MAX_PROGRESS, on a fast release above the minimum fling speed
   * by the velocity sign, else by whether left progress is under half.
   */
  public final void finishFlip(boolean fast) {
    settling = true;

    float vel = getVelocity();
    float velocity = Math.abs(getVelocity());
    boolean forward;

    if(currentIndex >= pageCount - 1) {
      forward = true;
    } else if(currentIndex == -1) {
      forward = false;
    } else if(fast && velocity > minFlingVelocity) {
      forward = vel > 0;
    } else {
      forward = currentPage.leftProgress < (Utils.MAX_PROGRESS / 2);
    }

    // A page already at its final progress needs no animation, so the state goes straight to IDLE;
    // otherwise a 350 ms animation runs and animatorListener later moves the state to IDLE.
    float finalProgress = forward ? 0 : Utils.MAX_PROGRESS;

    if(finalProgress != currentPage.leftProgress) {
      ObjectAnimator animator = currentPage.getAnimator();
      animator.setDuration(350);
      animator.setStartDelay(0);
      animator.setFloatValues(finalProgress);
      animator.start();
      setFlipState(FlipState.ANIMATING);
    } else {
      setFlipState(FlipState.IDLE);
    }

    // Resting at MAX_PROGRESS leaves the current page flipped away, so the next page becomes
    // current.
    if(!forward) {
      selectPage(currentIndex + 1);
    }
  }

  /**
   * Linear scan of the children, skipping head and tail; every other child is a PageWrapper
   * because only addView(View) can add one. Returns null when no wrapper matches.
   */
  public final PageWrapper findPageWrapper(Object obj) {
    PageWrapper pageWrapper;
    for(int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if(child == headPage || child == tailPage) {
        continue;
      }
      pageWrapper = (PageWrapper) child;
      if(adapter.isViewFromObject(pageWrapper.contentView, obj)) {
        return pageWrapper;
      }
    }
    return null;
  }

  public FlipState getFlipState() {
    return flipState;
  }

  /**
   * Add a tail page view to the end of the scrolling view hierarchy.
   * @param tailView The view that will be at end of FlipView hierarchy
   * @param overFlipListener Will be called during over flip events
   */
  public void setTailPage(@NonNull View tailView, @Nullable OnOverFlipListener overFlipListener) {
    // super.removeView is used because this class's removeView matches by wrapped content, not by
    // wrapper.
    if(tailPage != null) {
      super.removeView(tailPage);
    }
    tailOverFlipListener = overFlipListener;
    tailPage = new PageWrapper(tailView);
    tailPage.setOrientation(orientation);
    // Right progress 0 places the tail like any page after the current one, and the last page, if
    // cached, is linked to it.
    tailPage.rightProgress = 0;

    super.addView(tailPage, -1, generateDefaultLayoutParams());
    Object obj = pageItems.get(pageCount - 1);
    if(obj != null) {
      PageWrapper lastPage = findPageWrapper(obj);
      lastPage.nextPage = tailPage;
    }
    updateChildOrder();
  }

  /**
   * Add a head page view to the beginning of the scrolling view hierarchy.
   * @param headView The view that will be at the beginning of FlipView hierarchy
   * @param overFlipListener Will be called during over flip events
   */
  public void setHeadPage(@NonNull View headView, @Nullable OnOverFlipListener overFlipListener) {
    if(headPage != null) {
      super.removeView(headPage);
    }

    headOverFlipListener = overFlipListener;
    headPage = new PageWrapper(headView);
    headPage.setOrientation(orientation);
    // Left progress MAX_PROGRESS places the head like any page before the current one, and it is
    // linked to page 0 if that page is cached.
    headPage.leftProgress = Utils.MAX_PROGRESS;

    super.addView(headPage, -1, generateDefaultLayoutParams());

    Object obj = pageItems.get(0);
    if(obj != null) {
      headPage.nextPage = findPageWrapper(obj);
    }
    updateChildOrder();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Touch handling uses the tracker, which exists only between attach and detach.
    velocityTracker = VelocityTracker.obtain();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    velocityTracker.recycle();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Nothing is intercepted without an adapter or with at most one page.
    if(adapter == null) {
      return false;
    }
    if(pageCount <= 1) {
      return false;
    }

    if(!fastFlipEnabled && flipState != FlipState.IDLE) {
      return false;
    }

    // ACTION_DOWN resets gesture state and is never intercepted, so children always receive the
    // down event.
    if(ev.getAction() == MotionEvent.ACTION_DOWN) {
      settling = false;
      dragging = false;
      downX = ev.getX();
      downY = ev.getY();
      velocityTracker.clear();
      return false;
    }

    if(settling) {
      return false;
    }

    // A release or cancel that reaches here without having started a drag still settles the
    // current page.
    switch(ev.getAction()) {
      case MotionEvent.ACTION_UP:
        finishFlip(true);
        return false;
      case MotionEvent.ACTION_CANCEL:
        finishFlip(false);
        return false;
    }

    // set forward
    switch(orientation) {
      case VERTICAL:
        forward = ev.getY() < downY;
        break;
      case HORIZONTAL:
        forward = ev.getX() < downX;
        break;
      default:
        break;
    }

    float dx = Math.abs(ev.getX() - downX);
    float dy = Math.abs(ev.getY() - downY);

    // Content under the finger that can still scroll along the flip axis keeps the gesture; the
    // direction passed is the negated travel along that axis.
    boolean canScroll = canScrollRecursively(currentPage, orientation == Orientation.VERTICAL, (int) (orientation == Orientation.VERTICAL ? -dy : -dx), (int) ev.getX(), (int) ev.getY());
    switch(orientation) {
      case VERTICAL:
        // A drag needs travel past the touch slop that is mostly along the flip axis.
        dragging = (!canScroll && dy > touchSlop && dx < dy);
        break;
      case HORIZONTAL:
        dragging = (!canScroll && dx > touchSlop && dy < dx);
        break;
      default:
        break;
    }

    if(dragging) {
      setFlipState(FlipState.FLIPPING);
      // Start flip
      lastTouchX = ev.getX();
      lastTouchY = ev.getY();

      switch(orientation) {
        case VERTICAL:
          forward = lastTouchY < downY;
          break;
        case HORIZONTAL:
          forward = lastTouchX < downX;
          break;
        default:
          break;
      }
      // if at the end or beginning, choose correct heading
      if(currentIndex == 0 && headPage == null) {
        forward = true;
      } else if(currentIndex == pageCount - 1 && tailPage == null) {
        forward = false;
      }

      adapter.startUpdate(FlipView.this);
      // Moving backward makes the previous page, or the head page from page 0, the current page
      // before the neighbours are refreshed.
      if(!forward) {
        selectPage(currentIndex - 1);
        recycleOutOfRange();
        ensureVisiblePages();
      } else {
        recycleOutOfRange();
        ensureVisiblePages();
      }
      adapter.finishUpdate(FlipView.this);

      // A page flipped for the first time is set to its resting end; otherwise its running
      // animation is cancelled so the drag continues from its present progress.
      if(!currentPage.initialized) {
        currentPage.setProgress(forward ? 0 : Utils.MAX_PROGRESS);
        currentPage.initialized = true;
      } else {
        currentPage.getAnimator().cancel();
      }

      baseProgress = currentPage.leftProgress;

      updateChildOrder();
    }

    // Returning dragging takes the rest of the gesture away from the children once a drag starts.
    velocityTracker.addMovement(ev);
    return dragging;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // The cast expects the Bundle built by onSaveInstanceState.
    Bundle bundle = (Bundle) state;
    super.onRestoreInstanceState(bundle.getParcelable("super"));

    if(adapter != null) {
      String adapterClassWhenSaved = bundle.getString("adapterClass");
      // Adapter state and the page index are restored only when the current adapter has the same
      // class name as at save time and the index fits the current page count.
      if(adapter.getClass().getName().equals(adapterClassWhenSaved)) {
        adapter.restoreState(bundle.getParcelable("adapter"), getClass().getClassLoader());
        int savedPageIndex = bundle.getInt("currentIndex");
        if(savedPageIndex >= 0 && savedPageIndex < pageCount) {
          setCurrentItem(savedPageIndex);
        }
      }
    }
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putParcelable("super", super.onSaveInstanceState());

    if(adapter != null) {
      bundle.putParcelable("adapter", adapter.saveState());
      bundle.putString("adapterClass", adapter.getClass().getName());
      bundle.putInt("currentIndex", currentIndex);
    }

    return bundle;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Touch events are refused until the next ACTION_DOWN once finishFlip has run.
    if(settling) {
      // Restrict passing along events while we are settling the view
      return false;
    }

    if(!dragging) {
      // If we are not dragging, it still may be that the gesture recognizer will think we are.
      onInterceptTouchEvent(ev);
      return true;
    }

    velocityTracker.addMovement(ev);

    float velocity = Math.abs(getVelocity());
    // A fling faster than maxFlingVelocity ends the flip immediately.
    if(velocity > maxFlingVelocity) {
      finishFlip(true);
      return false;
    }

    float progress;

    switch(ev.getAction()) {
      default:
        // every action other than up and cancel updates the flip
        progress = calculateFlipProgress(ev);

        if(currentPage == headPage) {
          // Distance below MAX_PROGRESS is compressed logarithmically: a raw value 1 under
          // MAX_PROGRESS becomes about 0.693 under it, and the result never drops below
          // maxOverFlip; the listener receives the distance from MAX_PROGRESS.
          progress = (float) Math.max(maxOverFlip, Utils.MAX_PROGRESS - Math.log1p(Utils.MAX_PROGRESS - progress));
          if(headOverFlipListener != null) {
            headOverFlipListener.onOverFlip(Utils.MAX_PROGRESS - progress);
          }
        } else if(currentPage.nextPage == tailPage) {
          // Progress is compressed the same way from 0: raw 1 becomes about 0.693, capped at
          // maxOverFlip.
          progress = (float) Math.min(maxOverFlip, Math.log1p(progress));
          if(tailOverFlipListener != null) {
            tailOverFlipListener.onOverFlip(progress);
          }
        }

        // if reached end, reset to new base and continue
        if(progress < 0 || progress > Utils.MAX_PROGRESS) {
          progress = Utils.clamp(progress, 0, Utils.MAX_PROGRESS);
          baseProgress = progress;
          lastTouchX = ev.getX();
          lastTouchY = ev.getY();
        }

        currentPage.setProgress(progress);
        return true;
      case MotionEvent.ACTION_UP:
        // Over-flip listeners are told of the release before the page settles.
        if(currentPage == headPage && headOverFlipListener != null) {
          headOverFlipListener.onOverFlipRelease(Utils.MAX_PROGRESS - currentPage.getProgress());
        } else if(currentPage.nextPage == tailPage) {
          if(tailOverFlipListener != null) {
            tailOverFlipListener.onOverFlipRelease(currentPage.getProgress());
          }
        }
        finishFlip(true);
        break;
      case MotionEvent.ACTION_CANCEL:
        // Cancel passes false, so the velocity is ignored and the midpoint decides where the page
        // rests.
        finishFlip(false);
        break;
    }

    return false;
  }

  public void setOnFlipStateChangeListener(OnFlipStateChangeListener listener) {
    flipStateListener = listener;
  }

  /**
   * Set the {@link FlipAdapter} that will provide the data to all children pages.
   */
  public void setAdapter(FlipAdapter adapter) {
    // Switching adapters first clears every cached page through selectPage(-2), then sets
    // pageCount to 0, so no item from the old adapter survives.
    if(this.adapter != null) {
      this.adapter.unregisterDataSetObserver(dataSetObserver);
      selectPage(-2);
      pageCount = 0;
    }

    this.adapter = adapter;

    if(this.adapter != null) {
      // Registration must come before any page selection, since data changes are then handled by
      // dataSetObserver.
      adapter.registerDataSetObserver(dataSetObserver);
      // populate pages
      pageCount = adapter.getCount();
      // With an empty data set no page is selected or created.
      if(pageCount > 0) {
        adapter.startUpdate(this);
        selectPage(0);
        ensureVisiblePages();
        adapter.finishUpdate(this);
      }
    }
  }

  public void setFallbackBackgroundColor(int color) {
    fallbackBackgroundColor = color;
  }

  public void setFlipState(FlipState newState) {
    // Listeners are called only on an actual state change.
    if(!newState.equals(flipState)) {
      flipState = newState;
      if(flipStateListener != null) {
        flipStateListener.onFlipStateChanged(flipState);
      }
    }
  }

  /**
   * Set the number of pages to the left and right of the current page that will remain cached.
   * @param limit The default is 1.
   */
  public void setOffscreenPageLimit(int limit) {
    if(limit < 1) {
      throw new IllegalArgumentException("OffscreenPageLimit must be at least 1");
    }
    offscreenPageLimit = limit;

    if(adapter != null) {
      // recreate pages
      setCurrentItem(currentIndex);
    }
  }

  /**
   * Set preferred scrolling orientation. Default is vertical.
   */
  public void setOrientation(Orientation orientation) {
    this.orientation = orientation;

    // Head and tail pages are children too, so they are reoriented here as well.
    for(int i = 0; i < getChildCount(); i++) {
      PageWrapper pageWrapper = (PageWrapper) getChildAt(i);
      pageWrapper.setOrientation(orientation);
    }
    invalidate();
  }

  public Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
    @Override
    public void onAnimationEnd(Animator animation) {
      // Animation ends during a drag are ignored because the drag owns the state.
      if(flipState.equals(FlipState.FLIPPING)) {
        return;
      }
      // check if any child views are still animating
      for(int i = 0; i < getChildCount(); i++) {
        PageWrapper pageWrapper = (PageWrapper) getChildAt(i);
        // IDLE is set only when the ending animation is the last one running; recycling then also
        // picks up pages skipped earlier because they were animating.
        if(pageWrapper.getAnimator() != animation && pageWrapper.getAnimator().isRunning()) {
          return;
        }
      }
      setFlipState(FlipState.IDLE);
      recycleOutOfRange();
    }
  };

  @Override
  public boolean canScrollHorizontally(int direction) {
    return orientation == Orientation.HORIZONTAL && canScrollInDirection(direction);
  }

  @Override
  public boolean canScrollVertically(int direction) {
    return orientation == Orientation.VERTICAL && canScrollInDirection(direction);
  }

  @Override
  public int getChildDrawingOrder(int childCount, int childIndex) {
    // SparseIntArray returns 0 for a drawing position that has no entry.
    return childDrawingOrder.get(childIndex);
  }

  @Override
  public int getCurrentItem() {
    return currentIndex;
  }

  @Override
  public View getCurrentView() {
    return currentPage != null ? currentPage.contentView : null;
  }

  public int getOffscreenPageLimit() {
    return offscreenPageLimit;
  }

  public Orientation getOrientation() {
    return orientation;
  }

  @Override
  public void removeAllViews() {
    throw new UnsupportedOperationException("Only removeView(View) is supported");
  }

  @Override
  public void removeAllViewsInLayout() {
    throw new UnsupportedOperationException("Only removeView(View) is supported");
  }

  /**
   * Remove the corresponding {@link PageWrapper} that is passed from the hierarchy
   */
  @Override
  public void removeView(View v) {
    // Matches on the wrapped content view and ignores views not found; the wrapper's animator is
    // cancelled and its content detached before the wrapper is removed.
    PageWrapper pageWrapper;
    for(int i = 0; i < getChildCount(); i++) {
      pageWrapper = (PageWrapper) getChildAt(i);
      if(pageWrapper.contentView == v) {
        pageWrapper.getAnimator().cancel();
        pageWrapper.removeAllViews();
        super.removeView(pageWrapper);
        return;
      }
    }
  }

  @Override
  public void removeViewAt(int index) {
    throw new UnsupportedOperationException("Only removeView(View) is supported");
  }

  @Override
  public void removeViewInLayout(View view) {
    throw new UnsupportedOperationException("Only removeView(View) is supported");
  }

  @Override
  public void removeViews(int start, int count) {
    throw new UnsupportedOperationException("Only removeView(View) is supported");
  }

  @Override
  public void removeViewsInLayout(int start, int count) {
    throw new UnsupportedOperationException("Only removeView(View) is supported");
  }

  /**
   * Alias for {@link #scrollToPage(int, boolean)} with smoothscroll set to false
   */
  public void setCurrentItem(int index) {
    scrollToPage(index, false);
  }

  public void setFastFlipEnabled(boolean enabled) {
    fastFlipEnabled = enabled;
  }

  public void setOnPageChangeListener(OnPageChangeListener listener) {
    pageChangeListener = listener;
  }

  /**
   * Selects the page at the index; -2 clears all pages and -1 selects the head page.
   * @param index The index of the page to select
   */
  public void selectPage(int index) {
    currentIndex = index;
    if(index == -2) { // DataSet is Empty
      recycleAllPages();
      currentPageItem = null;
      currentPage = null;
    } else if(index == -1) { // Head Page
      // Selecting the head page neither tells the adapter about a primary item nor notifies the
      // page change listener.
      currentPageItem = headPage;
      currentPage = headPage;
      updateChildOrder();
    } else {
      // The page is created if needed, marked as the adapter's primary item, and drawn last before
      // the listener is notified.
      currentPageItem = getOrCreatePage(index);
      currentPage = findPageWrapper(currentPageItem);
      adapter.setPrimaryItem(this, index, currentPageItem);
      updateChildOrder();
      if(pageChangeListener != null) {
        pageChangeListener.onPageSelected(index);
      }
    }
  }

  @Override
  public boolean shouldDelayChildPressedState() {
    return true;
  }

  @Override
  public void addView(View views, int i) {
    throw new UnsupportedOperationException("Only addView(View) is supported");
  }

  @Override
  public void addView(View views, int i, ViewGroup.LayoutParams layoutParams) {
    throw new UnsupportedOperationException("Only addView(View) is supported");
  }

  @Override
  public void addView(View views, ViewGroup.LayoutParams layoutParams) {
    throw new UnsupportedOperationException("Only addView(View) is supported");
  }

  @Override
  public void addView(View views, int width, int height) {
    throw new UnsupportedOperationException("Only addView(View) is supported");
  }
  
  public DataSetObserver dataSetObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      // Remaps cached items after a data change: -2 from getItemPosition destroys the item, -1
      // keeps it at its old index, and any other value moves it. Example: items at 3, 4 and 5,
      // where 3 reports -2 and the others report 3 and 4, give the new map {3, 4}.
      int rePosition = -2;

      adapter.startUpdate(FlipView.this);

      int oldPageCount = pageCount;
      int newPageCount = adapter.getCount();
      SparseArray<Object> newPageItems = new SparseArray<Object>();

      for (int i = 0; i < oldPageCount; i++) {
        Object item = pageItems.get(i);
        if (item != null) {
          int newPosition = adapter.getItemPosition(item);
          if (newPosition == -2) {
            adapter.destroyItem(FlipView.this, i, item);
            pageItems.remove(i);
          } else {
            newPageItems.put(newPosition == -1 ? i : newPosition, item);
          }
        }
      }
      pageItems = newPageItems;
      pageCount = newPageCount;

      // The current item keeps its selection when it reports a new position; otherwise the old
      // index is clamped to the new count, so currentIndex 7 with 5 pages becomes 4, and an empty
      // data set gives -1, the head page.
      if(currentPageItem == null) {
        rePosition = -2;
      } else {
        rePosition = adapter.getItemPosition(currentPageItem);
      }

      if (rePosition == -2 || rePosition == -1) {
        int targetIndex = Math.min(currentIndex, pageCount - 1);
        selectPage(targetIndex);
      } else {
        selectPage(rePosition);
      }

      // Recycling and refilling follow the reselection so the cached range centres on the new
      // index.
      recycleOutOfRange();
      ensureVisiblePages();

      adapter.finishUpdate(FlipView.this);
    }

    @Override
    public void onInvalidated() {
      // Invalidation detaches the adapter, which clears all cached pages and sets pageCount to 0.
      setAdapter(null);
    }
  };
}
