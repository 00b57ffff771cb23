/*
 * Binds the daily page holder's image, image count and title views by id, casting each to the
 * holder's field type; the returned unbinder nulls the same three fields.
 */
package flipboard.gui.column;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class Banner$DailyViewHolder$$ViewBinder<T extends Banner$DailyViewHolder> implements ViewBinder<T> {
  @Override public final Unbinder bind(Finder finder, T target, Object source) {
    Banner$DailyViewHolder$$ViewBinder$InnerUnbinder unbinder = new Banner$DailyViewHolder$$ViewBinder$InnerUnbinder<>(target);
    View view;
    // The quoted names only label error messages when a view is missing; they differ from the
    // holder's field names image, imageNum and title.
    view = finder.findRequiredView(source, R.id.column_daily_image, "field 'dailyImage'");
    target.image = finder.castView(view, R.id.column_daily_image, "field 'dailyImage'");
    view = finder.findRequiredView(source, R.id.column_daily_image_num, "field 'dailyImageNum'");
    target.imageNum = finder.castView(view, R.id.column_daily_image_num, "field 'dailyImageNum'");
    view = finder.findRequiredView(source, R.id.column_daily_title, "field 'dailyTitle'");
    target.title = finder.castView(view, R.id.column_daily_title, "field 'dailyTitle'");
    return unbinder;
  }
}
