/*
 * Connects the picker fragment's view fields to the views in its inflated layout and reads the
 * bottom bar height from resources. bind looks up each view by id, casts it to the field's type,
 * and returns an InnerUnbinder that holds the fragment. unbind later nulls the same fields and
 * drops that reference, so bind must come first and unbind may run only once.
 */
package flipboard.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.IconButton;
import flipboard.gui.TopicSearchBar;
import flipboard.gui.firstrun.TopicMagazinePickerCloud;

@SuppressWarnings({"unchecked", "UnusedDeclaration"})
public class TopicMagazinePickerFragment$$ViewBinder<T extends TopicMagazinePickerFragment> implements ViewBinder<T> {
  // A required lookup raises an error naming the field when its id is absent from the source, so a
  // layout missing any of these views fails here.
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.picker_topic_cloud, "field 'cloud'");
    target.cloud = finder.castView(view, R.id.picker_topic_cloud, "field 'cloud'");
    view = finder.findRequiredView(source, R.id.picker_search_bar, "field 'searchBar'");
    target.searchBar = finder.castView(view, R.id.picker_search_bar, "field 'searchBar'");
    view = finder.findRequiredView(source, R.id.picker_exit_search_button, "field 'exitSearchButton'");
    target.exitSearchButton = finder.castView(view, R.id.picker_exit_search_button, "field 'exitSearchButton'");
    view = finder.findRequiredView(source, R.id.picker_bottom_bar_container, "field 'bottomBarContainer'");
    target.bottomBarContainer = view;
    view = finder.findRequiredView(source, R.id.picker_bottom_bar_text, "field 'bottomTextView'");
    target.bottomTextView = finder.castView(view, R.id.picker_bottom_bar_text, "field 'bottomTextView'");
    view = finder.findRequiredView(source, R.id.picker_bottom_bar_done_button, "field 'bottomDoneButton'");
    target.bottomDoneButton = finder.castView(view, R.id.picker_bottom_bar_done_button, "field 'bottomDoneButton'");
    // This is the only optional view: the lookup yields null when the layout has no such id, so
    // bottomProgressBar can be null and the fragment checks it before use.
    view = finder.findOptionalView(source, R.id.picker_bottom_bar_progress, null);
    target.bottomProgressBar = finder.castView(view, R.id.picker_bottom_bar_progress, "field 'bottomProgressBar'");
      Context context = finder.getContext(source);
      Resources res = context.getResources();
      // Converted to whole pixels. The fragment slides the bottom bar down by this distance to
      // hide it.
      target.bottomBarHeight = res.getDimensionPixelSize(R.dimen.topic_picker_bottom_bar_height);
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  public static class InnerUnbinder<T extends TopicMagazinePickerFragment> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public void unbind() {
      // A null target means unbind already ran, so a second call throws.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target.cloud = null;
      this.target.searchBar = null;
      this.target.exitSearchButton = null;
      this.target.bottomBarContainer = null;
      this.target.bottomTextView = null;
      this.target.bottomDoneButton = null;
      this.target.bottomProgressBar = null;

      this.target = null;
    }
  }
}
