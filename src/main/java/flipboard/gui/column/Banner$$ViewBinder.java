/*
 * Fills a Banner's five view fields from the inflated layout and returns an unbinder that clears
 * them again. Each view is looked up by id as required, so a layout missing any of these ids fails
 * at bind time rather than leaving a null field.
 */
package flipboard.gui.column;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class Banner$$ViewBinder<T extends Banner> implements ViewBinder<T> {
  @Override public final Unbinder bind(Finder finder, T target, Object source) {
    Banner$$ViewBinder$InnerUnbinder unbinder = new Banner$$ViewBinder$InnerUnbinder<>(target);
    View view;
    view = finder.findRequiredView(source, R.id.worldhot_tab, "field 'worldhotTab'");
    target.worldhotTab = finder.castView(view, R.id.worldhot_tab, "field 'worldhotTab'");
    view = finder.findRequiredView(source, R.id.daily_tab, "field 'dailyTab'");
    target.dailyTab = finder.castView(view, R.id.daily_tab, "field 'dailyTab'");
    view = finder.findRequiredView(source, R.id.recommend_tab, "field 'recommendTab'");
    target.recommendTab = finder.castView(view, R.id.recommend_tab, "field 'recommendTab'");
    view = finder.findRequiredView(source, R.id.underline_indicator, "field 'underlineIndicator'");
    // underlineIndicator is declared as a plain View, so the found view is assigned without a
    // cast.
    target.underlineIndicator = view;
    view = finder.findRequiredView(source, R.id.column_viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.column_viewpager, "field 'viewPager'");
    return unbinder;
  }
}
