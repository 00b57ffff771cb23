/*
 * Looks up the cover item's seven child views by resource id and stores them in its public fields,
 * then returns an unbinder that nulls those same fields. bind needs a view tree that is already
 * inflated. Each returned unbinder can clear its bindings only once.
 */
package flipboard.gui.section.cover;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class HomeFeedCoverItem$$ViewBinder<T extends HomeFeedCoverItem> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder holds only the target, because this binder sets no listeners and unbinding just
    // clears fields.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.caretWrapper = finder.findRequiredView(source, R.id.home_feed_cover_caret_wrapper, "field 'caretWrapper'");
    // castView converts the found view to the field's declared type; the description string names
    // the field in the error raised when the view is missing or has the wrong type.
    target.caretIcon = finder.castView(finder.findRequiredView(source, R.id.home_feed_cover_caret, "field 'caretIcon'"), R.id.home_feed_cover_caret, "field 'caretIcon'");
    target.itemImageView = finder.castView(finder.findRequiredView(source, R.id.home_feed_cover_item_image, "field 'itemImageView'"), R.id.home_feed_cover_item_image, "field 'itemImageView'");
    target.titleTextView = finder.castView(finder.findRequiredView(source, R.id.home_feed_cover_item_text, "field 'titleTextView'"), R.id.home_feed_cover_item_text, "field 'titleTextView'");
    target.attributionSmall = finder.castView(finder.findRequiredView(source, R.id.home_feed_cover_item_attribution, "field 'attributionSmall'"), R.id.home_feed_cover_item_attribution, "field 'attributionSmall'");
    target.rippleView = finder.findRequiredView(source, R.id.home_feed_cover_ripple, "field 'rippleView'");
    target.logoView = finder.castView(finder.findRequiredView(source, R.id.home_feed_cover_logo, "field 'logoView'"), R.id.home_feed_cover_logo, "field 'logoView'");
    return unbinder;
  }
  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }
  public static class InnerUnbinder<T extends HomeFeedCoverItem>  implements Unbinder {
    public T target;
    public InnerUnbinder(T target) {
        this.target = target;
    }

    @Override
    public void unbind() {
      // target is nulled at the end of unbind, so a second call throws here instead of doing
      // nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.caretWrapper = null;
      target.caretIcon = null;
      target.itemImageView = null;
      target.titleTextView = null;
      target.attributionSmall = null;
      target.rippleView = null;
      target.logoView = null;
      target = null;
    }
    }
}
