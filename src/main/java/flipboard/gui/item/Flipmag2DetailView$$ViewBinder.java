/*
 * Binds the web view field of a Flipmag2DetailView from a view finder and returns an unbinder that
 * later clears that field again.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLWebView;

public class Flipmag2DetailView$$ViewBinder<T extends Flipmag2DetailView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The view is required, so its absence is an error rather than a null field; the quoted
    // description names the field in that error.
    view = finder.findRequiredView(source, R.id.flipmag_webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.flipmag_webview, "field 'webview'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends Flipmag2DetailView> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public void unbind() {
      // A second unbind call fails here, because the first call cleared the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.webview = null;

      // Dropping the target marks these bindings as cleared.
      target = null;
    }
  }
}
