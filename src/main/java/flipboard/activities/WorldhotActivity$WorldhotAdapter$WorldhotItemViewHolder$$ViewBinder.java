/*
 * Populates the eleven view fields of a Worldhot item view holder from the row's item view and
 * returns an unbinder that clears the same eleven. Each id is looked up as required, so a row
 * layout that lacks any of them fails to bind. Ten results are cast to the field's declared type,
 * while the divider is stored as a plain View. The holder's constructor binds before it touches
 * any field, and bindData later relies on all of them being set.
 */
package flipboard.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;

public class WorldhotActivity$WorldhotAdapter$WorldhotItemViewHolder$$ViewBinder<T extends WorldhotActivity.WorldhotAdapter.WorldhotItemViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // Each pair looks the view up under one id and casts it under the same id. The id and the
    // field description must stay matched when a field is renamed or its layout id changes.
    view = finder.findRequiredView(source, R.id.worldhot_index, "field 'index'");
    target.index = finder.castView(view, R.id.worldhot_index, "field 'index'");
    view = finder.findRequiredView(source, R.id.worldhot_read_count, "field 'readCount'");
    target.readCount = finder.castView(view, R.id.worldhot_read_count, "field 'readCount'");
    view = finder.findRequiredView(source, R.id.worldhot_title, "field 'title'");
    target.title = finder.castView(view, R.id.worldhot_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.worldhot_quote_mark, "field 'quote'");
    target.quote = finder.castView(view, R.id.worldhot_quote_mark, "field 'quote'");
    view = finder.findRequiredView(source, R.id.worldhot_annotation, "field 'annotation'");
    target.annotation = finder.castView(view, R.id.worldhot_annotation, "field 'annotation'");
    view = finder.findRequiredView(source, R.id.worldhot_image, "field 'image'");
    target.image = finder.castView(view, R.id.worldhot_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.worldhot_original_title, "field 'originalTitle'");
    target.originalTitle = finder.castView(view, R.id.worldhot_original_title, "field 'originalTitle'");
    view = finder.findRequiredView(source, R.id.worldhot_author, "field 'author'");
    target.author = finder.castView(view, R.id.worldhot_author, "field 'author'");
    view = finder.findRequiredView(source, R.id.worldhot_divider, "field 'divider'");
    // There is no castView here because the divider field is typed View, so the found view is
    // assigned as is and only its presence is checked.
    target.divider = view;
    view = finder.findRequiredView(source, R.id.worldhot_link_area, "field 'linkArea'");
    target.linkArea = finder.castView(view, R.id.worldhot_link_area, "field 'linkArea'");
    view = finder.findRequiredView(source, R.id.worldhot_share, "field 'share'");
    target.share = finder.castView(view, R.id.worldhot_share, "field 'share'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends WorldhotActivity.WorldhotAdapter.WorldhotItemViewHolder> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Guards against a second unbind, since the first one ends by setting target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.index = null;
      target.readCount = null;
      target.title = null;
      target.quote = null;
      target.annotation = null;
      target.image = null;
      target.originalTitle = null;
      target.author = null;
      target.divider = null;
      target.linkArea = null;
      target.share = null;

      target = null;
    }
  }
}
