/*
 * Binds the worldhot page holder's image, title, dateline and coverlines views by id, casting each
 * to its field type, and returns an unbinder that clears the four fields. A layout missing any id
 * makes bind fail instead of leaving a null field.
 */
package flipboard.gui.column;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class Banner$WorldhotViewHolder$$ViewBinder<T extends Banner$WorldhotViewHolder> implements ViewBinder<T> {
  @Override public final Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup and holds the same target whose fields the lines
    // below assign.
    Banner$WorldhotViewHolder$$ViewBinder$InnerUnbinder unbinder = new Banner$WorldhotViewHolder$$ViewBinder$InnerUnbinder<>(target);
    View view;
    view = finder.findRequiredView(source, R.id.column_worldhot_image, "field 'worldhotImage'");
    target.image = finder.castView(view, R.id.column_worldhot_image, "field 'worldhotImage'");
    view = finder.findRequiredView(source, R.id.column_worldhot_title, "field 'worldhotTitle'");
    target.title = finder.castView(view, R.id.column_worldhot_title, "field 'worldhotTitle'");
    view = finder.findRequiredView(source, R.id.column_worldhot_dateline, "field 'worldhotDateline'");
    target.dateline = finder.castView(view, R.id.column_worldhot_dateline, "field 'worldhotDateline'");
    view = finder.findRequiredView(source, R.id.column_worldhot_coverlines, "field 'worldhotCoverlines'");
    target.coverlines = finder.castView(view, R.id.column_worldhot_coverlines, "field 'worldhotCoverlines'");
    return unbinder;
  }
}
