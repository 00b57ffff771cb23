/*
 * Binds the four child views of a StatusItemView to its fields by resource id and returns an
 * unbinder that clears them again. bind looks up each view through the Finder as a required view,
 * casts it to the field's type and assigns it. The InnerUnbinder holds the target until unbind
 * nulls the four fields and then drops its own reference.
 */
package flipboard.gui.section.item;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class StatusItemView$$ViewBinder<T extends StatusItemView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
    target.statusText = finder.castView(finder.findRequiredView(source, R.id.status_text, "field 'statusText'"), R.id.status_text, "field 'statusText'");
    target.attribution = finder.castView(finder.findRequiredView(source, R.id.attribution, "field 'attribution'"), R.id.attribution, "field 'attribution'");
    target.attributionSocial = finder.castView(finder.findRequiredView(source, R.id.status_item_attribution_social, "field 'attributionSocial'"), R.id.status_item_attribution_social, "field 'attributionSocial'");
    target.itemActionBar = finder.castView(finder.findRequiredView(source, R.id.status_item_item_action_bar, "field 'itemActionBar'"), R.id.status_item_item_action_bar, "field 'itemActionBar'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends StatusItemView> implements Unbinder {
    private T view;

    protected InnerUnbinder(T view) {
      this.view = view;
    }

    @Override
    public void unbind() {
      // The reference is nulled at the end of the first unbind, so any later call on the same
      // unbinder throws.
      if (view == null) throw new IllegalStateException("Bindings already cleared.");
      view.statusText = null;
      view.attribution = null;
      view.attributionSocial = null;
      view.itemActionBar = null;
      view = null;
    }
  }
}
