/*
 * Binds SectionGroupPicker's three view fields by id from the given source, with findRequiredView
 * failing on any missing view. It returns an unbinder that nulls those same fields.
 */
package flipboard.gui.firstrun;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class SectionGroupPicker$$ViewBinder<T extends SectionGroupPicker> implements ViewBinder<T> {
  @Override
  public final Unbinder bind(Finder finder, T target, Object source) {
    // Created before the lookups; its only job is to clear the three fields later.
    InnerUnbinder unbinder = new InnerUnbinder<>(target);
    target.sectionList = finder.castView((View) finder.findRequiredView(source, R.id.first_run_section_list, "field 'sectionList'"), R.id.first_run_section_list, "field 'sectionList'");
    target.selectionTitle = finder.castView((View) finder.findRequiredView(source, R.id.first_run_selection_title, "field 'selectionTitle'"), R.id.first_run_selection_title, "field 'selectionTitle'");
    target.doneSelecting = (View) finder.findRequiredView(source, R.id.done_selecting, "field 'doneSelecting'");
    return unbinder;
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  protected static class InnerUnbinder<T extends SectionGroupPicker> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind throws, because the target is nulled at the end of the first one.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.sectionList = null;
      target.selectionTitle = null;
      target.doneSelecting = null;
      target = null;
    }

  }
}
