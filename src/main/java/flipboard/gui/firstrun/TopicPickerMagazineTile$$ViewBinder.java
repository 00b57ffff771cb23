/*
 * Binds the views and colours of a TopicPickerMagazineTile. bind looks up four required child
 * views by resource id and casts two of them to their field types. It also reads two colours
 * through the source's resources and theme. It returns an InnerUnbinder that holds the tile until
 * unbind nulls the four view fields; the two colour ints stay as set.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;

public class TopicPickerMagazineTile$$ViewBinder<T extends TopicPickerMagazineTile> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView reports the quoted field description when the id is absent, so a layout
    // without any of these children stops binding here.
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_tile_image, "field 'backgroundImageView'");
    target.backgroundImageView = finder.castView(view, R.id.topic_picker_magazine_tile_image, "field 'backgroundImageView'");
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_tile_image_mask, "field 'backgroundImageMaskView'");
    target.backgroundImageMaskView = view;
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_tile_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.topic_picker_magazine_tile_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_tile_checked, "field 'checkedView'");
    target.checkedView = view;
    // Colours are resolved with the theme of the source's context, so theme-dependent colour
    // resources follow the tile's theme.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.colorDarkeningMaskGray40 = Utils.getColor(res, theme, R.color.image_foreground_darkening_gray_40);
    target.colorGrayMedium = Utils.getColor(res, theme, R.color.gray_medium);
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends TopicPickerMagazineTile> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind is rejected because the first one ends by nulling target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.backgroundImageView = null;
      target.backgroundImageMaskView = null;
      target.titleView = null;
      target.checkedView = null;
      target = null;
    }
  }
}
