/*
 * Butter Knife view binder for WebHelpFragment. It looks up the views with ids toolbar and
 * web_view in the given source, casts them and assigns them to the fragment's fields. The returned
 * unbinder's unbind does nothing.
 */
package flipboard.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLToolbar;

public class WebHelpFragment$$ViewBinder<T extends WebHelpFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    WebHelpFragment$$ViewBinder.InnerUnbinder<T> unbinder = this.createUnbinder(target);
    // findRequiredView throws if the id is absent, naming the field in the message.
    target.toolbar = (FLToolbar)finder.castView((View)finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.webView = (FLWebView)finder.castView((View)finder.findRequiredView(source, R.id.web_view, "field 'webView'"), R.id.web_view, "field 'webView'");
    return unbinder;
  }

  public WebHelpFragment$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new WebHelpFragment$$ViewBinder.InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends WebHelpFragment> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Unbinding leaves both fields pointing at their views.
     */
    @Override
    public void unbind() {
    }
  }
}
