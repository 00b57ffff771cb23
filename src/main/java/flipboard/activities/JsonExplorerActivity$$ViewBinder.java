/*
 * Looks up four required views in the activity's layout by id, casts each to its field's type and
 * assigns it to the activity. It then returns an unbinder that holds the activity and sets those
 * same four fields back to null when unbind is called.
 */
package flipboard.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.actionbar.FLToolbar;

public class JsonExplorerActivity$$ViewBinder<T extends JsonExplorerActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails, using the given field description, when the id is absent, so all
    // four views must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.debug_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.debug_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.json, "field 'json'");
    target.json = finder.castView(view, R.id.json, "field 'json'");
    view = finder.findRequiredView(source, R.id.loading, "field 'loadingIndicator'");
    target.loadingIndicator = finder.castView(view, R.id.loading, "field 'loadingIndicator'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends JsonExplorerActivity> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A null target means unbind already ran; because target is cleared last, a second call
      // fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.listView = null;
      target.json = null;
      target.loadingIndicator = null;
      target.toolbar = null;

      this.target = null;
    }
  }
}
