/*
 * Wires the two row views of a table-of-contents list holder. bind looks up the text and image
 * views by id in the source, casts them to the holder's field types and stores them in the target.
 * It returns an unbinder that later clears those fields.
 */
package flipboard.gui.personal;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLTextView;

public class TocDrawerListFragment$Holder$$ViewBinder<T extends TocDrawerListFragment.Holder> implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A required lookup, so a layout without this id fails here instead of leaving the field null;
    // the quoted text names the field in that failure.
    view = finder.findRequiredView(source, R.id.toc_row_text, "field 'text'");
    target.text = finder.castView(view, R.id.toc_row_text, "field 'text'");
    view = finder.findRequiredView(source, R.id.toc_row_image, "field 'image'");
    target.image = finder.castView(view, R.id.toc_row_image, "field 'image'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends TocDrawerListFragment.Holder> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind finds target already null and throws instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.text = null;
      target.image = null;
      target = null;
    }
  }
}
