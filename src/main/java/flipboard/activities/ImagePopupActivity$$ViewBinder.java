/*
 * Connects an ImagePopupActivity to its layout. bind() finds the required chrome view and stores
 * it in the target's chrome field. It finds the download button and sends its clicks, debounced,
 * to target.downloadImage. The returned InnerUnbinder keeps the target and the button. unbind()
 * clears chrome and target, so a second call throws IllegalStateException.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class ImagePopupActivity$$ViewBinder<T extends ImagePopupActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // createUnbinder is public and non-final, so a subclass can supply its own unbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.chrome = finder.castView(finder.findRequiredView(source, R.id.chrome, "field 'chrome'"), R.id.chrome, "field 'chrome'");
    unbinder.view = finder.findRequiredView(source, R.id.download_button, "method 'downloadImage'");
    unbinder.view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadImage();
      }
    });
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends ImagePopupActivity> implements Unbinder {
    public T target;

    public View view;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.chrome = null;
      target = null;
    }
  }
}
