/*
 * Binds the recommendation page holder's image, title, subtitle and text views by id and returns
 * an unbinder that nulls those four fields. Each lookup is required, so a layout lacking one of
 * the ids fails during bind.
 */
package flipboard.gui.column;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class Banner$RecommendViewHolder$$ViewBinder<T extends Banner$RecommendViewHolder> implements ViewBinder<T> {
  @Override public final Unbinder bind(Finder finder, T target, Object source) {
    Banner$RecommendViewHolder$$ViewBinder$InnerUnbinder unbinder = new Banner$RecommendViewHolder$$ViewBinder$InnerUnbinder<>(target);
    View view;
    // findRequiredView locates the view and castView converts it to the field's type; the quoted
    // string only labels the error if either step fails.
    view = finder.findRequiredView(source, R.id.column_recommend_image, "field 'recommendImage'");
    target.image = finder.castView(view, R.id.column_recommend_image, "field 'recommendImage'");
    view = finder.findRequiredView(source, R.id.column_recommend_title, "field 'recommendTitle'");
    target.title = finder.castView(view, R.id.column_recommend_title, "field 'recommendTitle'");
    view = finder.findRequiredView(source, R.id.column_recommend_subtitle, "field 'recommendSubtitle'");
    target.subtitle = finder.castView(view, R.id.column_recommend_subtitle, "field 'recommendSubtitle'");
    view = finder.findRequiredView(source, R.id.column_recommend_text, "field 'recommendText'");
    target.text = finder.castView(view, R.id.column_recommend_text, "field 'recommendText'");
    return unbinder;
  }
}
