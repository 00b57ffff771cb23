/*
 * Wires a HomeFeedTuningMenuHeader to its layout: each view is found by id and stored in the
 * header's fields, and the two tiles get click listeners that call onLessSelected and
 * onMoreSelected. Seven colors are read from the resources against the theme of the source's
 * context. Every lookup uses findRequiredView, so a layout that lacks one of these ids fails at
 * bind time. The returned unbinder undoes the field assignments and removes the listeners.
 */
package flipboard.gui;

import android.content.Context;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class HomeFeedTuningMenuHeader$$ViewBinder<T extends HomeFeedTuningMenuHeader> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tuning_menu_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.tuning_menu_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.tuning_show_less_tile, "field 'showLessTile' and method 'onLessSelected'");
    target.showLessTile = view;
    // The unbinder keeps its own reference to each tile, because unbind clears the header's fields
    // before it removes the click listeners.
    unbinder.showLessTile = view;
    // A DebouncingOnClickListener drops a click that comes before an earlier one has been fully
    // handled, so a quick double tap toggles the tile only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLessSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.tuning_thumb_down, "field 'thumbDownIcon'");
    target.thumbDownIcon = finder.castView(view, R.id.tuning_thumb_down, "field 'thumbDownIcon'");
    view = finder.findRequiredView(source, R.id.tuning_less_text, "field 'lessTextView'");
    target.lessTextView = finder.castView(view, R.id.tuning_less_text, "field 'lessTextView'");
    view = finder.findRequiredView(source, R.id.tuning_show_more_tile, "field 'showMoreTile' and method 'onMoreSelected'");
    target.showMoreTile = view;
    unbinder.showMoreTile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.tuning_thumb_up, "field 'thumbUpIcon'");
    target.thumbUpIcon = finder.castView(view, R.id.tuning_thumb_up, "field 'thumbUpIcon'");
    view = finder.findRequiredView(source, R.id.tuning_more_text, "field 'moreTextView'");
    target.moreTextView = finder.castView(view, R.id.tuning_more_text, "field 'moreTextView'");
    view = finder.findRequiredView(source, R.id.show_more_tile_content_container, "field 'showMoreTileContentContainer'");
    // The content containers are kept as plain Views; the header only reads their positions and
    // measured heights for its divider line.
    target.showMoreTileContentContainer = view;
    view = finder.findRequiredView(source, R.id.show_less_tile_content_container, "field 'showLessContentContainer'");
    target.showLessContentContainer = view;
    Context context = finder.getContext(source);
    // Each color is read once here, and the header's styling methods use these ints without
    // reading the resources again.
    target.colorBlack = Utils.getColor(context.getResources(), context.getTheme(), R.color.true_black);
    target.colorWhite = Utils.getColor(context.getResources(), context.getTheme(), R.color.white);
    target.colorThumbTint = Utils.getColor(context.getResources(), context.getTheme(), R.color.hf_tuning_thumb_tint);
    target.colorUnselectedTile = Utils.getColor(context.getResources(), context.getTheme(), R.color.hf_tuning_unselected_tile);
    target.colorNotSelectedThumbTint = Utils.getColor(context.getResources(), context.getTheme(), R.color.hf_tuning_thumb_not_selected);
    target.colorLessTileSelected = Utils.getColor(context.getResources(), context.getTheme(), R.color.hf_tuning_description_show_less);
    target.colorMoreTileSelected = Utils.getColor(context.getResources(), context.getTheme(), R.color.hf_tuning_description_show_more);
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  public static class InnerUnbinder<T extends HomeFeedTuningMenuHeader> implements Unbinder {
    public T target;

    public View showLessTile;

    public View showMoreTile;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind finds target null and throws, so each unbinder works once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.titleView = null;
      target.showLessTile = null;
      target.thumbDownIcon = null;
      target.lessTextView = null;
      target.showMoreTile = null;
      target.thumbUpIcon = null;
      target.moreTextView = null;
      target.showMoreTileContentContainer = null;
      target.showLessContentContainer = null;
      // The listeners are removed through the unbinder's own tile references, because the header's
      // tile fields were already nulled above.
      showLessTile.setOnClickListener(null);
      showLessTile = null;
      showMoreTile.setOnClickListener(null);
      showMoreTile = null;
      target = null;
    }
  }
}
