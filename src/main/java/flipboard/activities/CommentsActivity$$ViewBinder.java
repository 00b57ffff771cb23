/*
 * Binds a CommentsActivity's input views, optional bottom sheet, fab click handler and two
 * dimension resources, and returns an unbinder that clears those bindings. bind looks up each view
 * by id, casts the typed ones, wires the fab to addNewComment, then reads pixel sizes from the
 * source's resources. InnerUnbinder keeps the target and the fab view so that unbind can null the
 * fields and detach the listener, and it can run only once.
 */
package flipboard.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class CommentsActivity$$ViewBinder<T extends CommentsActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<T>(target);
    // findRequiredView fails when the id is absent; the quoted text names the field in that
    // failure.
    target.inputContainer = finder.findRequiredView(source, R.id.comments_input_container, "field 'inputContainer'");
    target.input = finder.castView(finder.findRequiredView(source, R.id.comments_input, "field 'input'"), R.id.comments_input, "field 'input'");
    View view;
    view = finder.findRequiredView(source, R.id.comments_input_fab, "field 'fab' and method 'addNewComment'");
    target.fab = finder.castView(view, R.id.comments_input_fab, "field 'fab'");
    // The fab view is kept so unbind can later remove its click listener.
    unbinder.view = view;
    // The debouncing listener drops rapid repeat clicks, so one burst of taps posts one comment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View v) {
        target.addNewComment();
      }
    });
    // The sheet is optional: layouts without it leave bottomSheet null.
    target.bottomSheet = finder.castView(finder.findOptionalView(source, R.id.comments_bottomsheet, null), R.id.comments_bottomsheet, "field 'bottomsheet'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.actionBarHeight = res.getDimensionPixelSize(R.dimen.action_bar_height);
    target.containerMargin = res.getDimensionPixelSize(R.dimen.container_margin);
    return unbinder;
  }

  protected static class InnerUnbinder<T extends CommentsActivity> implements Unbinder {
    private T target;

    View view;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // unbind nulls target at its end, so a second call fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.inputContainer = null;
      target.input = null;
      target.fab = null;
      target.bottomSheet = null;
      view.setOnClickListener(null);
      view = null;
      target = null;
    }
  }
}
