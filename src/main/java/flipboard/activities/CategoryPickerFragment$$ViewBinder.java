/*
 * Binds the category picker fragment's views and its done-button click from an inflated layout,
 * and later undoes that binding. bind looks up each required view by resource id in the source,
 * casts it to the field's type and stores it on the target. It then attaches a debounced listener
 * to the done button that calls onClickDone, and reads the bottom bar height dimension. The
 * returned InnerUnbinder keeps the target and the clicked view so that unbind can null the fields
 * and detach the listener.
 */
package flipboard.activities;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLDynamicGridView;

public class CategoryPickerFragment$$ViewBinder<T extends CategoryPickerFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so the done button can be recorded on it while it is being
    // bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.picker_category_grid, "field 'categoryGridView'");
    target.categoryGridView = (FLDynamicGridView) finder.castView(view, R.id.picker_category_grid, "field 'categoryGridView'");
    view = finder.findRequiredView(source, R.id.picker_bottom_bar_container, "field 'bottomBarContainer'");
    target.bottomBarContainer = (ViewSwitcher) finder.castView(view, R.id.picker_bottom_bar_container, "field 'bottomBarContainer'");
    view = finder.findRequiredView(source, R.id.picker_bottom_bar_text, "field 'bottomTextView'");
    target.bottomTextView = (TextView) finder.castView(view, R.id.picker_bottom_bar_text, "field 'bottomTextView'");
    view = finder.findRequiredView(source, R.id.picker_bottom_bar_progress, "field 'bottomProgressBar'");
    target.bottomProgressBar = (ProgressBar) finder.castView(view, R.id.picker_bottom_bar_progress, "field 'bottomProgressBar'");
    view = finder.findRequiredView(source, R.id.picker_bottom_bar_done_button, "method 'onClickDone'");
    // The button is not stored on the fragment; it is kept here only so unbind can remove its
    // listener.
    unbinder.clickView = view;
    // ButterKnife's debouncing listener drops a click that follows another too quickly, so a fast
    // double tap does not call onClickDone twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDone();
      }
    });
    Context context = finder.getContext(source);
    // Converted to pixels here; updateBottomBar uses it both as the bar's hidden offset and as the
    // grid's bottom padding.
    target.bottomBarHeight = context.getResources().getDimensionPixelSize(R.dimen.topic_picker_bottom_bar_height);
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends CategoryPickerFragment> implements Unbinder {
    public T target;

    public View clickView;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // target is set to null at the end of unbind, so a second call ends up here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.categoryGridView = null;
      target.bottomBarContainer = null;
      target.bottomTextView = null;
      target.bottomProgressBar = null;

      // The anonymous listener holds the target, so detaching it drops that reference.
      clickView.setOnClickListener(null);
      clickView = null;

      target = null;
    }
  }
}
