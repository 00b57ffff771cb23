/*
 * Binds the two views that ShareActivity marks with @BindView. bind looks up each view by id
 * through the Finder, which fails if the view is absent. It stores the background as a plain View,
 * casts the preview to its field type, and returns an InnerUnbinder that holds the target.
 */
package flipboard.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;

public class ShareActivity$$ViewBinder<T extends ShareActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    ShareActivity$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.background = view;
    view = finder.findRequiredView(source, R.id.preview_image, "field 'previewImage'");
    target.previewImage = finder.castView(view, R.id.preview_image, "field 'previewImage'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  public static class InnerUnbinder<T extends ShareActivity> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Unbinding only drops the held reference. A second call throws because target is already
     * null.
     */
    @Override public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target = null;
    }
  }
}
