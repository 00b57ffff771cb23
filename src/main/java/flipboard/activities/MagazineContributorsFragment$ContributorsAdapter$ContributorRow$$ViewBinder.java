/*
 * Binds one contributor row's views. bind finds the full-name text, username text, avatar image
 * and follow button by id in the source view. It casts each one to its field type and assigns it
 * on the row, and the finder fails the bind if any view is missing. The returned unbinder keeps
 * the row so that unbind can null those four fields and then its own reference. Any later unbind
 * throws.
 */
package flipboard.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FollowButton;

public class MagazineContributorsFragment$ContributorsAdapter$ContributorRow$$ViewBinder<T extends MagazineContributorsFragment.ContributorsAdapter.ContributorRow> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The shared row layout's toptext and bottomtext views carry the full name and the username.
    view = finder.findRequiredView(source, R.id.toptext, "field 'fullNameTextView'");
    target.fullNameTextView = (FLTextIntf) finder.castView(view, R.id.toptext, "field 'fullNameTextView'");
    view = finder.findRequiredView(source, R.id.bottomtext, "field 'usernameTextView'");
    target.usernameTextView = (FLTextIntf) finder.castView(view, R.id.bottomtext, "field 'usernameTextView'");
    view = finder.findRequiredView(source, R.id.listview_icon, "field 'avatarIconView'");
    target.avatarIconView = (FLMediaView) finder.castView(view, R.id.listview_icon, "field 'avatarIconView'");
    view = finder.findRequiredView(source, R.id.follow_button, "field 'followButton'");
    target.followButton = (FollowButton) finder.castView(view, R.id.follow_button, "field 'followButton'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends MagazineContributorsFragment.ContributorsAdapter.ContributorRow> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // target is set to null as the last step, so this rejects a second unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.fullNameTextView = null;
      target.usernameTextView = null;
      target.avatarIconView = null;
      target.followButton = null;
      target = null;
    }
  }
}
