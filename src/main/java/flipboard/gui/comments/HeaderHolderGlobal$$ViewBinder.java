/*
 * Binds HeaderHolderGlobal's views: bind looks up five required views by id, casts them into the
 * holder's fields and reads the inline separator string from resources. The returned InnerUnbinder
 * clears those five view fields on unbind and throws IllegalStateException if called again. The
 * separator string stays on the target, and no listeners are attached here.
 */
package flipboard.gui.comments;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class HeaderHolderGlobal$$ViewBinder<T extends HeaderHolderGlobal> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.comments_header_user_avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.comments_header_user_avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.comments_header_description, "field 'title'");
    target.title = finder.castView(view, R.id.comments_header_description, "field 'title'");
    view = finder.findRequiredView(source, R.id.comments_header_caption, "field 'caption'");
    target.caption = finder.castView(view, R.id.comments_header_caption, "field 'caption'");
    view = finder.findRequiredView(source, R.id.comments_header_social_stats, "field 'socialStats'");
    target.socialStats = finder.castView(view, R.id.comments_header_social_stats, "field 'socialStats'");
    view = finder.findRequiredView(source, R.id.comments_header_facepile, "field 'socialCardLikeView'");
    target.socialCardLikeView = finder.castView(view, R.id.comments_header_facepile, "field 'socialCardLikeView'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.separator  = res.getString(R.string.attribution_inline_activity_separator);
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends HeaderHolderGlobal> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A null target marks the bindings as already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.avatarView = null;
      target.title = null;
      target.caption = null;
      target.socialStats = null;
      target.socialCardLikeView = null;
      target = null;
    }
  }
}
