/*
 * Binds the title and subtitle text views of a header row holder by resource id, and returns an
 * unbinder that clears them again. bind looks up each required view in source, casts it to the
 * field's type and stores it on the target. unbind nulls both fields and then the target, so a
 * second unbind throws IllegalStateException.
 */
package flipboard.gui.firstrun;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class TopicMagazinePickerCloud$HeaderRowViewHolder$$ViewBinder<T extends TopicMagazinePickerCloud.HeaderRowViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.titleTextView = finder.castView(finder.findRequiredView(source, R.id.picker_introduction_row_title, "field 'titleTextView'"), R.id.picker_introduction_row_title, "field 'titleTextView'");
    target.subtitleTextView = finder.castView(finder.findRequiredView(source, R.id.picker_introduction_row_subtitle, "field 'subtitleTextView'"), R.id.picker_introduction_row_subtitle, "field 'subtitleTextView'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends TopicMagazinePickerCloud.HeaderRowViewHolder> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // The target field doubles as the already-unbound flag. After the first call it is null, so
      // a repeated call fails loudly instead of passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.titleTextView = null;
      target.subtitleTextView = null;
      target = null;
    }
  }
}
