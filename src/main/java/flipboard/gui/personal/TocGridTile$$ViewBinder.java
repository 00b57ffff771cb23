/*
 * Binds a TocGridTile's view fields to the children of its inflated layout by resource id, and
 * returns an unbinder that holds the tile. bind looks up each required child, fails when it is
 * absent, and casts it to the field's type. The hover stub and the three hover titles are looked
 * up as optional, since the layout may not contain them. createUnbinder supplies the InnerUnbinder
 * that bind returns.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLStaticTextView;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("unchecked")
public class TocGridTile$$ViewBinder<T extends TocGridTile> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each required lookup passes a field description, which the finder uses in its error when the
    // id is missing from the layout.
    view = finder.findRequiredView(source, R.id.left_drawer_toc_grid_tile_title, "field 'title'");
    target.title = finder.castView(view, R.id.left_drawer_toc_grid_tile_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.left_drawer_toc_grid_tile_image, "field 'image'");
    target.image = finder.castView(view, R.id.left_drawer_toc_grid_tile_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.left_drawer_toc_grid_tile_message, "field 'message'");
    target.message = finder.castView(view, R.id.left_drawer_toc_grid_tile_message, "field 'message'");
    view = finder.findRequiredView(source, R.id.gradient_top_half, "field 'gradient'");
    // The gradient field is a plain View, so no cast is needed.
    target.gradient = view;
    view = finder.findRequiredView(source, R.id.toc_grid_tile_spinner, "field 'spinner'");
    target.spinner = finder.castView(view, R.id.toc_grid_tile_spinner, "field 'spinner'");
    // The optional stub lookup passes no description, and findOptionalView gives null when the
    // layout has no view with that id.
    view = finder.findOptionalView(source, R.id.left_drawer_toc_grid_tile_hover_views, null);
    target.hoverViewsStub = finder.castView(view, R.id.left_drawer_toc_grid_tile_hover_views, "field 'hoverViewsStub'");
    // The three optional hover titles are gathered into one array in slot order 1, 2, 3.
    // TocGridTile indexes this array against its fetched feed items.
    target.hoverTitles = Utils.arrayOf(
        finder.<FLStaticTextView>findOptionalView(source, R.id.left_drawer_toc_grid_tile_hover_title_1, "field 'hoverTitles'"), 
        finder.<FLStaticTextView>findOptionalView(source, R.id.left_drawer_toc_grid_tile_hover_title_2, "field 'hoverTitles'"), 
        finder.<FLStaticTextView>findOptionalView(source, R.id.left_drawer_toc_grid_tile_hover_title_3, "field 'hoverTitles'"));
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  public static class InnerUnbinder<T extends TocGridTile> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

    }

  }
}
