/*
 * Butter Knife view binder for WebViewActivity. It finds nine required views by id, casts them and
 * assigns them to the activity's fields. It also wires the post button's click to onPostClick
 * through a debouncing listener. The returned unbinder keeps the target and the clicked view, and
 * clearing the bindings needs exactly one unbind call.
 */
package flipboard.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTextView;
import flipboard.gui.FLWebView;
import flipboard.gui.TriangleView;
import flipboard.gui.actionbar.FLToolbar;

public class WebViewActivity$$ViewBinder<T extends WebViewActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    WebViewActivity$$ViewBinder.InnerUnbinder<T> unbinder = this.createUnbinder(target);
    target.urlText = (FLEditText)finder.castView((View)finder.findRequiredView(source, R.id.search_edit_text, "field 'urlText'"), R.id.search_edit_text, "field 'urlText'");
    target.toolbar = (FLToolbar)finder.castView((View)finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.webView = (FLWebView)finder.castView((View)finder.findRequiredView(source, R.id.choose_link_web_view, "field 'webView'"), R.id.choose_link_web_view, "field 'webView'");
    target.webProgressBar = (ProgressBar)finder.castView((View)finder.findRequiredView(source, R.id.web_loading_progress, "field 'webProgressBar'"), R.id.web_loading_progress, "field 'webProgressBar'");
    // This view gives both the postButton field and the onPostClick listener; the message names
    // both so a missing id is reported clearly.
    View view = (View)finder.findRequiredView(source, R.id.link_post_button, "field 'postButton' and method 'onPostClick'");
    target.postButton = (FLTextView)finder.castView(view, R.id.link_post_button, "field 'postButton'");
    // Kept so unbind can remove the click listener later.
    unbinder.view = view;
    // Butter Knife's debouncing listener ignores repeat clicks that arrive in quick succession, so
    // onPostClick does not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPostClick(v);
      }
    });
    target.captionLayout = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.caption_layout, "field 'captionLayout'"), R.id.caption_layout, "field 'captionLayout'");
    target.captionText = (FLEditText)finder.castView((View)finder.findRequiredView(source, R.id.caption_text, "field 'captionText'"), R.id.caption_text, "field 'captionText'");
    target.avatar = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.account_avatar, "field 'avatar'"), R.id.account_avatar, "field 'avatar'");
    target.triangle = (TriangleView)finder.castView((View)finder.findRequiredView(source, R.id.triangle, "field 'triangle'"), R.id.triangle, "field 'triangle'");
    return unbinder;
  }

  public WebViewActivity$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new WebViewActivity$$ViewBinder.InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends WebViewActivity> implements Unbinder {
    public T target;
    public View view;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind throws, because target is set to null at the end of the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.urlText = null;
      target.toolbar = null;
      target.webView = null;
      target.webProgressBar = null;
      target.postButton = null;
      target.captionLayout = null;
      target.captionText = null;
      target.avatar = null;
      target.triangle = null;
      // The listener is removed so the view no longer holds the activity through the anonymous
      // class.
      view.setOnClickListener(null);
      view = null;
      target = null;
    }
  }
}
