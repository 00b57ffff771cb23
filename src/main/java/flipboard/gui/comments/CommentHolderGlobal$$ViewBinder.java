/*
 * Binds CommentHolderGlobal's views and resources. bind looks up five required views by id, casts
 * them into the holder's fields and wires the avatar view to call onAvatarClick through a
 * debouncing click listener. It also reads three theme colors, the avatar size, the stats format
 * and the reply label from resources. The returned InnerUnbinder keeps the target and the avatar
 * view, so unbind can null the view fields and drop that listener; calling unbind twice throws
 * IllegalStateException.
 */
package flipboard.gui.comments;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class CommentHolderGlobal$$ViewBinder<T extends CommentHolderGlobal> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.comment_avatar, "field 'avatar' and method 'onAvatarClick'");
    target.avatar = finder.castView(view, R.id.comment_avatar, "field 'avatar'");
    // Kept so unbind can remove this click listener.
    unbinder.sourceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAvatarClick();
      }
    });
    view = finder.findRequiredView(source, R.id.comment_name, "field 'name'");
    target.name = finder.castView(view, R.id.comment_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.comment_body, "field 'body'");
    target.body = finder.castView(view, R.id.comment_body, "field 'body'");
    view = finder.findRequiredView(source, R.id.comment_stats, "field 'stats'");
    target.stats = finder.castView(view, R.id.comment_stats, "field 'stats'");
    view = finder.findRequiredView(source, R.id.comment_name_container, "field 'nameContainer'");
    target.nameContainer = finder.castView(view, R.id.comment_name_container, "field 'nameContainer'");
    // Colors resolve against the context's theme, so they follow the current theme.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.commentTextColorBlack  = Utils.getColor(res, theme, R.color.text_black);
    target.commentDefaultBackgroundColor  = Utils.getColor(res, theme, R.color.lightgray_background);
    target.overflowColor  = Utils.getColor(res, theme, R.color.topic_tag_border);
    target.avatarSize = res.getDimensionPixelSize(R.dimen.content_drawer_notification_avatar);
    target.timestampAndReplyStringFormat = res.getString(R.string.publisher_author_attribution_format);
    target.replyString = res.getString(R.string.reply_button);
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends CommentHolderGlobal> implements Unbinder {
    public T target;
    public View sourceView;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // target doubles as the already-unbound flag, since it is nulled at the end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.avatar = null;
      target.name = null;
      target.body = null;
      target.stats = null;
      target.nameContainer = null;
      // Resource values such as colors and strings stay on the target; only the views and the
      // avatar listener are released.
      sourceView.setOnClickListener(null);
      sourceView = null;
      target = null;
    }
  }
}
