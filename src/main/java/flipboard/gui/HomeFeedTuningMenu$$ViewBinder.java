/*
 * Connects a HomeFeedTuningMenu to its inflated layout: bind finds the header and the list by id,
 * casts them into the menu's fields and reads the border color against the theme of the source's
 * context. It then returns an unbinder that later clears those two view fields. Binding must
 * happen before the menu uses its header or list.
 */
package flipboard.gui;

import android.content.Context;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class HomeFeedTuningMenu$$ViewBinder<T extends HomeFeedTuningMenu> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tuning_menu_header, "field 'homeFeedTuningMenuHeader'");
    target.homeFeedTuningMenuHeader = finder.castView(view, R.id.tuning_menu_header, "field 'homeFeedTuningMenuHeader'");
    view = finder.findRequiredView(source, R.id.tuning_menu_list, "field 'homeFeedTuningMenuList'");
    target.homeFeedTuningMenuList = finder.castView(view, R.id.tuning_menu_list, "field 'homeFeedTuningMenuList'");
    Context context = finder.getContext(source);
    target.colorMenuBorder = Utils.getColor(context.getResources(), context.getTheme(), R.color.hf_tuning_menu_border);
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  public static class InnerUnbinder<T extends HomeFeedTuningMenu> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Each unbinder works once; a second unbind finds target null and throws. The color field is
      // an int and is left as it is.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.homeFeedTuningMenuHeader = null;
      target.homeFeedTuningMenuList = null;
      target = null;
    }
  }
}
