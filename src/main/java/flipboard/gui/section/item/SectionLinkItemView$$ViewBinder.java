/*
 * Connects each of the eight view fields of a SectionLinkItemView to the child found under its id
 * in the source, and hands back an unbinder that later releases them. Every lookup goes through
 * findRequiredView and then castView, with the field's name passed along so that a missing view or
 * a view of the wrong type is reported against that field. The returned InnerUnbinder holds the
 * target until unbind nulls the same eight fields.
 */
package flipboard.gui.section.item;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class SectionLinkItemView$$ViewBinder<T extends flipboard.gui.section.item.SectionLinkItemView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // Lookups run in order, and an exception stops bind at the failing one, so fields assigned
    // before it stay set and no unbinder is returned.
    target.image = finder.castView(finder.findRequiredView(source, R.id.section_link_image, "field 'image'"), R.id.section_link_image, "field 'image'");
    target.name = finder.castView(finder.findRequiredView(source, R.id.section_link_name, "field 'name'"), R.id.section_link_name, "field 'name'");
    target.author = finder.castView(finder.findRequiredView(source, R.id.section_link_author, "field 'author'"), R.id.section_link_author, "field 'author'");
    target.description = finder.castView(finder.findRequiredView(source, R.id.section_link_description, "field 'description'"), R.id.section_link_description, "field 'description'");
    target.followButton = finder.castView(finder.findRequiredView(source, R.id.follow_button, "field 'followButton'"), R.id.follow_button, "field 'followButton'");
    target.itemActionBar = finder.castView(finder.findRequiredView(source, R.id.item_action_bar, "field 'itemActionBar'"), R.id.item_action_bar, "field 'itemActionBar'");
    target.attributionService = finder.castView(finder.findRequiredView(source, R.id.attribution_service, "field 'attributionService'"), R.id.attribution_service, "field 'attributionService'");
    target.contentContainer = finder.castView(finder.findRequiredView(source, R.id.section_link_content, "field 'contentContainer'"), R.id.section_link_content, "field 'contentContainer'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends flipboard.gui.section.item.SectionLinkItemView> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // unbind drops its target reference at the end, so a second call on the same unbinder fails
      // here instead of touching the view.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.image = null;
      target.name = null;
      target.author = null;
      target.description = null;
      target.followButton = null;
      target.itemActionBar = null;
      target.attributionService = null;
      target.contentContainer = null;
      target = null;
    }
  }
}
