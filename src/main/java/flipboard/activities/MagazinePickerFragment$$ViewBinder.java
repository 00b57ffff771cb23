/*
 * Binds the fragment's picker list, bottom-bar text and next button from a source view, and routes
 * next-button clicks to onClickNext through a debouncing listener. bind returns an unbinder
 * holding the target and the button view; its unbind detaches that listener and nulls the three
 * fields.
 */
package flipboard.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class MagazinePickerFragment$$ViewBinder<T extends MagazinePickerFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.pickerRecyclerView = finder.castView(finder.findRequiredView(source, R.id.magazine_picker_list, "field 'pickerRecyclerView'"), R.id.magazine_picker_list, "field 'pickerRecyclerView'");
    target.bottomTextView = finder.castView(finder.findRequiredView(source, R.id.magazine_picker_bottom_bar_text, "field 'bottomTextView'"), R.id.magazine_picker_bottom_bar_text, "field 'bottomTextView'");
    View view = finder.findRequiredView(source, R.id.magazine_picker_bottom_bar_next_button, "field 'nextButton' and method 'onClickNext'");
    target.nextButton = finder.castView(view, R.id.magazine_picker_bottom_bar_next_button, "field 'nextButton'");
    // The button view is kept so unbind can remove the click listener set just below.
    unbinder.sourceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNext();
      }
    });
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  public static class InnerUnbinder<T extends MagazinePickerFragment> implements Unbinder {
    public T target;

    public View sourceView;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is nulled after the first unbind, so a second call fails here instead of
      // clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {

    sourceView.setOnClickListener(null);
     target.nextButton = null;
      target.pickerRecyclerView = null;
      target.bottomTextView = null;

    }
  }
}
