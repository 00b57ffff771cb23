/*
 * Binds a LikesHolder row to its views. The required container, avatar and two text views are
 * found and cast into the holder's fields, and the default avatar drawable and row icon size are
 * read from the source context's resources and theme. Clicks on the container pass through a
 * debouncing listener to the holder's onClick. The returned unbinder keeps its own reference to
 * the container so unbind can detach that listener after nulling the holder's view fields.
 */
package flipboard.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class SocialInfoFragment$LikesHolder$$ViewBinder<T extends SocialInfoFragment.LikesHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    SocialInfoFragment$LikesHolder$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container' and method 'onClick'");
    target.container = view;
    // Kept on the unbinder because unbind nulls target.container before it removes the click
    // listener, and it needs a reference that is still set at that point.
    unbinder.container = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.listview_icon, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.listview_icon, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.toptext, "field 'authorName'");
    target.authorName = finder.castView(view, R.id.toptext, "field 'authorName'");
    view = finder.findRequiredView(source, R.id.bottomtext, "field 'bottomText'");
    target.bottomText = finder.castView(view, R.id.bottomtext, "field 'bottomText'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    // defaultAvatar and iconSize are assigned during bind, so they are already set when the
    // holder's code that called bind continues.
    target.defaultAvatar = Utils.getDrawable(res, theme, R.drawable.avatar_default);
    target.iconSize = res.getDimensionPixelSize(R.dimen.row_icon_size);
    return unbinder;
  }

  public SocialInfoFragment$LikesHolder$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new SocialInfoFragment$LikesHolder$$ViewBinder.InnerUnbinder(target);
  }

  public static class InnerUnbinder<T extends SocialInfoFragment.LikesHolder> implements Unbinder {
    public T target;

    public View container;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // The target reference is cleared at the end of the first unbind, so any later call throws
      // instead of touching the holder again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.container = null;
      target.avatar = null;
      target.authorName = null;
      target.bottomText = null;
      container.setOnClickListener(null);
      container = null;
      target = null;
    }
  }
}
