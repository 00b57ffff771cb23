package flipboard.gui.discovery;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Sends a debounced click on the left button to onBackButtonClicked.
 */
public class SearchActivity$$ViewBinder$1 extends DebouncingOnClickListener {
  public final SearchActivity activity;

  /**
   * The binder argument is ignored, and only the activity is kept.
   */
  public SearchActivity$$ViewBinder$1(SearchActivity$$ViewBinder binder, SearchActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doClick(View view) {
    activity.onBackButtonClicked(view);
  }
}
