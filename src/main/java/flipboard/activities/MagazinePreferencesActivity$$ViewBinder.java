/*
 * Binds the magazine preferences screen's views to its activity: bind looks up the toolbar and
 * save button by id, casts each to its field type, and attaches a debounced click listener that
 * calls onSaveClick. The returned InnerUnbinder keeps the save view so that unbind can detach that
 * listener and clear the activity's fields.
 */
package flipboard.activities;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.actionbar.FLToolbar;

public class MagazinePreferencesActivity$$ViewBinder<T extends flipboard.activities.MagazinePreferencesActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.toolbar = (FLToolbar) finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    View view;
    view = finder.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'onSaveClick'");
    target.saveButton = (Button) finder.castView(view, R.id.save_button, "field 'saveButton'");
    // Kept so that unbind can remove the click listener from the same view later.
    unbinder.saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  public static class InnerUnbinder<T extends flipboard.activities.MagazinePreferencesActivity> implements Unbinder {
    public T target;

    public View saveView;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // target doubles as the bound flag; it is cleared last, so a second unbind call throws here
      // instead of failing later on saveView.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.toolbar = null;
      target.saveButton = null;

      saveView.setOnClickListener(null);
      saveView = null;
      target = null;
    }
  }
}
