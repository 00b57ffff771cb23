/*
 * Fills the view fields of a WorldhotActivity from an inflated layout and returns an Unbinder that
 * clears them again. bind looks up each view by its resource id in the given source, casts it to
 * the field's type and stores it on the target. The InnerUnbinder keeps the same target so that
 * unbind can null those six fields later. unbind works once per bind, since it drops its target
 * after clearing.
 */
package flipboard.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLTextView;
import flipboard.gui.actionbar.FLToolbar;

public class WorldhotActivity$$ViewBinder<T extends WorldhotActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup and holds the same target that the lookups below
    // write to.
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent from source, and castView fails when the view
    // has the wrong type. The quoted field name only appears in those error messages, so one
    // missing view stops the whole bind.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.worldhot_list, "field 'worldhotList'");
    target.worldhotList = finder.castView(view, R.id.worldhot_list, "field 'worldhotList'");
    view = finder.findRequiredView(source, R.id.worldhot_loading_circle, "field 'loadingCircle'");
    target.loadingCircle = finder.castView(view, R.id.worldhot_loading_circle, "field 'loadingCircle'");
    view = finder.findRequiredView(source, R.id.worldhot_loading_text, "field 'loadingTextView'");
    target.loadingTextView = finder.castView(view, R.id.worldhot_loading_text, "field 'loadingTextView'");
    view = finder.findRequiredView(source, R.id.worldhot_load_fail, "field 'loadFailTextView'");
    target.loadFailTextView = finder.castView(view, R.id.worldhot_load_fail, "field 'loadFailTextView'");
    view = finder.findRequiredView(source, R.id.worldhot_bg, "field 'bgImage'");
    target.bgImage = finder.castView(view, R.id.worldhot_bg, "field 'bgImage'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends WorldhotActivity> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind call lands here, because the first one sets target to null at its end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.toolbar = null;
      target.worldhotList = null;
      target.loadingCircle = null;
      target.loadingTextView = null;
      target.loadFailTextView = null;
      target.bgImage = null;

      // Removes this unbinder's own reference to the activity after its fields are cleared.
      target = null;
    }
  }
}
