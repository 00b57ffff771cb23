/*
 * Connects a ProfileHeaderView to its inflated children. bind looks up five required views by
 * resource id, casts each to its field's type and stores it on the target. It then reads the
 * metric bar's maximum width in pixels. The returned InnerUnbinder keeps the target so unbind can
 * later null those five view fields, leaving metricBarMaxWidth as it is.
 */
package flipboard.gui.section.header;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLTextView;
import flipboard.gui.MetricBar;
import flipboard.gui.UsernameTextView;

public class ProfileHeaderView$$ViewBinder<T extends ProfileHeaderView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView and castView fail with a message naming the field when the id is absent
    // from the layout or the view has another type, so a layout change shows up at bind time
    // rather than as a later null.
    target.avatarImageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.avatar_image, "field 'avatarImageView'"), R.id.avatar_image, "field 'avatarImageView'");
    target.titleTextView = (UsernameTextView) finder.castView((View) finder.findRequiredView(source, R.id.profile_title, "field 'titleTextView'"), R.id.profile_title, "field 'titleTextView'");
    target.editButton = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.profile_edit, "field 'editButton'"), R.id.profile_edit, "field 'editButton'");
    target.subtitleTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.profile_subtitle, "field 'subtitleTextView'"), R.id.profile_subtitle, "field 'subtitleTextView'");
    target.metricBar = (MetricBar) finder.castView((View) finder.findRequiredView(source, R.id.profile_metric_bar, "field 'metricBar'"), R.id.profile_metric_bar, "field 'metricBar'");

    // The dimension is resolved against the source's own context, and getDimensionPixelSize rounds
    // it to whole pixels.
    Context context = finder.getContext(source);
    target.metricBarMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.profile_header_metric_bar_max_width);
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends ProfileHeaderView> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // The first call clears target, so calling unbind a second time throws, which makes each
      // unbinder single use.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.avatarImageView = null;
      target.titleTextView = null;
      target.editButton = null;
      target.subtitleTextView = null;
      target.metricBar = null;
      target = null;
    }
  }
}
