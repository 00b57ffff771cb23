/*
 * Looks up the header row holder's title and subtitle text views in the source view and assigns
 * them to its fields; the returned unbinder later sets both fields back to null. Its public unbind
 * works only once, because it drops its target reference afterwards and throws if called again.
 */
package flipboard.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class MagazinePickerFragment$HeaderRowViewHolder$$ViewBinder<T extends MagazinePickerFragment.HeaderRowViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.titleTextView = finder.castView(finder.findRequiredView(source, R.id.picker_introduction_row_title, "field 'titleTextView'"), R.id.picker_introduction_row_title, "field 'titleTextView'");
    target.subtitleTextView = finder.castView(finder.findRequiredView(source, R.id.picker_introduction_row_subtitle, "field 'subtitleTextView'"), R.id.picker_introduction_row_subtitle, "field 'subtitleTextView'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  public static class InnerUnbinder<T extends MagazinePickerFragment.HeaderRowViewHolder> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears only the two view fields; this binder sets no listeners, so there is nothing else to
     * detach.
     */
    protected void unbind(T target) {


      target.titleTextView = null;
      target.subtitleTextView = null;

    }
  }
}
