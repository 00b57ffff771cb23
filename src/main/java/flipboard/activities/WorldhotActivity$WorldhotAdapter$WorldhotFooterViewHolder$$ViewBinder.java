/*
 * Wires the two text views of a Worldhot footer view holder, found in the holder's item view, into
 * its feedTitle and footerText fields, and hands back an unbinder that nulls them. The unbinder
 * holds the holder until unbind is called, and only one unbind per bind is allowed.
 */
package flipboard.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;

public class WorldhotActivity$WorldhotAdapter$WorldhotFooterViewHolder$$ViewBinder<T extends WorldhotActivity.WorldhotAdapter.WorldhotFooterViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // The footer title must exist in the inflated footer layout, or binding stops with an error
    // naming feedTitle before footerText is looked up.
    view = finder.findRequiredView(source, R.id.worldhot_footer_feed_title, "field 'feedTitle'");
    target.feedTitle = finder.castView(view, R.id.worldhot_footer_feed_title, "field 'feedTitle'");
    view = finder.findRequiredView(source, R.id.worldhot_footer_text, "field 'footerText'");
    target.footerText = finder.castView(view, R.id.worldhot_footer_text, "field 'footerText'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends WorldhotActivity.WorldhotAdapter.WorldhotFooterViewHolder> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Repeat calls throw, because the first call clears target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.feedTitle = null;
      target.footerText = null;

      target = null;
    }
  }
}
