/*
 * Binds the six child views of a magazine row by id and reads two dimension resources into
 * sidePadding and gap. contentContainer and magazineRowHeaderContainer are stored as plain Views
 * without a cast. The other four are cast to their field types. unbind nulls only the view fields,
 * so sidePadding and gap keep their values, and a second unbind throws IllegalStateException.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class TopicPickerMagazineRow$$ViewBinder<T extends TopicPickerMagazineRow> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.contentContainer = finder.findRequiredView(source, R.id.topic_picker_magazine_row_content_container, "field 'contentContainer'");
    target.loadingIndicator = finder.castView(finder.findRequiredView(source, R.id.topic_picker_magazine_row_loading_indicator, "field 'loadingIndicator'"), R.id.topic_picker_magazine_row_loading_indicator, "field 'loadingIndicator'");
    target.magazineRowHeaderContainer = finder.findRequiredView(source, R.id.topic_picker_magazine_row_header_container, "field 'magazineRowHeaderContainer'");
    target.magazineRowHeaderText = finder.castView(finder.findRequiredView(source, R.id.topic_picker_magazine_row_header_text, "field 'magazineRowHeaderText'"), R.id.topic_picker_magazine_row_header_text, "field 'magazineRowHeaderText'");
    target.scrollView = finder.castView(finder.findRequiredView(source, R.id.topic_picker_magazine_row_scrollview, "field 'scrollView'"), R.id.topic_picker_magazine_row_scrollview, "field 'scrollView'");
    target.magazineRowContainer = finder.castView(finder.findRequiredView(source, R.id.topic_picker_magazine_row_container, "field 'magazineRowContainer'"), R.id.topic_picker_magazine_row_container, "field 'magazineRowContainer'");
    // The context comes from the bound source. The dimensions are read in whole pixels, which
    // bindRow later uses as the tiles' side and gap margins.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.sidePadding = res.getDimensionPixelSize(R.dimen.topic_picker_magazine_side_padding);
    target.gap = res.getDimensionPixelSize(R.dimen.topic_picker_magazine_gap);
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends TopicPickerMagazineRow> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A null target marks an unbinder that has already run, so it cannot clear a row twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.contentContainer = null;
      target.loadingIndicator = null;
      target.magazineRowHeaderContainer = null;
      target.magazineRowHeaderText = null;
      target.scrollView = null;
      target.magazineRowContainer = null;
      target = null;
    }
  }
}
