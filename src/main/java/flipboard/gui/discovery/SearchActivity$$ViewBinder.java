/*
 * Binds the search screen's view fields by looking up each required view by id in the source and
 * casting it to the field's type. It also routes the back button's clicks to the activity's
 * onBackButtonClicked through a debouncing listener. bind has to run after the layout is inflated
 * so the ids can be found. The returned unbinder's unbind does nothing, so the fields stay set
 * afterwards.
 */
package flipboard.gui.discovery;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLSearchEditText;
import flipboard.gui.view.FLSearchView;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ViewBinder {
  @Override public Unbinder bind(Finder finder, Object target, Object source) {
    SearchActivity activity = (SearchActivity) target;
    InnerUnbinder<SearchActivity> unbinder = new InnerUnbinder<>(activity);

    View view;
    // Each lookup passes a description of the field, which the finder can use in its error if the
    // id is missing or the cast fails.
    view = (View) finder.findRequiredView(source, R.id.search_view, "field 'searchView'");
    activity.searchView = (FLSearchView) finder.castView(view, R.id.search_view, "field 'searchView'");
    view = (View) finder.findRequiredView(source, R.id.search_result_list_view, "field 'searchList'");
    activity.searchList = (ListView) finder.castView(view, R.id.search_result_list_view, "field 'searchList'");
    view = (View) finder.findRequiredView(source, R.id.searchEditText, "field 'searchBox'");
    activity.searchBox = (FLSearchEditText) finder.castView(view, R.id.searchEditText, "field 'searchBox'");
    // One view backs both the leftButton field and the back click handler, so its description
    // names both.
    view = (View) finder.findRequiredView(source, R.id.left_button, "field 'leftButton' and method 'onBackButtonClicked'");
    activity.leftButton = (ImageButton) finder.castView(view, R.id.left_button, "field 'leftButton'");
    // The binder argument is not stored; the listener only keeps the activity to call back into.
    view.setOnClickListener(new BackButtonClickListener(this, activity));

    return unbinder;
  }

  /**
   * Keeps no reference to the target, so unbinding leaves every bound field as it was.
   */
  public static class InnerUnbinder<T extends SearchActivity> implements Unbinder {
    public InnerUnbinder(T target) {
    }

    @Override
    public void unbind() {
    }
  }

  public static class BackButtonClickListener extends DebouncingOnClickListener {
    public final SearchActivity activity;

    public BackButtonClickListener(SearchActivity$$ViewBinder binder, SearchActivity activity) {
      this.activity = activity;
    }

    @Override
    public void doClick(View view) {
      // Back clicks take the same path as the system back key, so clearing the search comes before
      // leaving.
      activity.onBackButtonClicked(view);
    }
  }
}
