/*
 * Attaches the views of an ItemActionBar's inflated layout to its fields by resource id and wires
 * the author-name click, returning an unbinder that reverses both. bind must run once the layout
 * is in the view tree, because every lookup is a required one. The unbinder keeps the target and
 * the single clickable view so that unbind can clear the fields and drop the listener.
 */
package flipboard.gui.section;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLTextView;

public class ItemActionBar$$ViewBinder<T extends ItemActionBar> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A required lookup throws with the quoted field description when the id is absent from the
    // layout; castView converts the found view to the field's declared type.
    target.adMarkView = finder.castView(finder.findRequiredView(source, R.id.ad_mark, "field 'adMarkView'"), R.id.ad_mark, "field 'adMarkView'");
    target.dateCreated = finder.castView(finder.findRequiredView(source, R.id.item_action_bar_date_created, "field 'dateCreated'"), R.id.item_action_bar_date_created, "field 'dateCreated'");
    target.viewedCount = finder.castView(finder.findRequiredView(source, R.id.item_action_viewed_count, "field 'viewedCount'"), R.id.item_action_viewed_count, "field 'viewedCount'");
    view = finder.findRequiredView(source, R.id.item_action_bar_author_name, "field 'authorName' and method 'onAuthorNameClicked'");
    target.authorName = finder.castView(view, R.id.item_action_bar_author_name, "field 'authorName'");
    unbinder.clickableView = view;
    // The debouncing listener drops clicks that arrive too soon after one it already handled, so a
    // burst of taps runs the author action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAuthorNameClicked(
        );
      }
    });
    target.tunerView = finder.castView(finder.findRequiredView(source, R.id.item_action_tuner, "field 'tunerView'"), R.id.item_action_tuner, "field 'tunerView'");
    // underlineView is declared as a plain View, so it is assigned without a cast.
    target.underlineView = finder.findRequiredView(source, R.id.author_underline, "field 'underlineView'");
    target.seperatorDotView = finder.castView(finder.findRequiredView(source, R.id.seperator_dot, "field 'seperatorDotView'"), R.id.seperator_dot, "field 'seperatorDotView'");
    target.adDownloadView = finder.castView(finder.findRequiredView(source, R.id.item_action_download, "field 'adDownloadView'"), R.id.item_action_download, "field 'adDownloadView'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends ItemActionBar> implements Unbinder {
    public T target;

    public View clickableView;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind throws, because target is set to null after the first one finishes.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.adMarkView = null;
      target.dateCreated = null;
      target.viewedCount = null;
      target.authorName = null;
      target.tunerView = null;
      target.underlineView = null;
      target.seperatorDotView = null;
      target.adDownloadView = null;

      // Clearing the listener releases the anonymous class, which holds a reference to the target.
      clickableView.setOnClickListener(null);
      clickableView = null;
    }
  }
}
