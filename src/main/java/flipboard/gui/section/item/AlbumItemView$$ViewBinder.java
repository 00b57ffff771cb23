/*
 * Binds the album card's child views by resource id into an AlbumItemView's fields and returns an
 * unbinder that later sets those fields back to null. bind() looks up each id with
 * findRequiredView and, where the field type is narrower than View, converts the result with
 * castView. It returns the InnerUnbinder made by createUnbinder. That unbinder drops its target
 * after the first unbind(), so any later call throws.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.TopicTagView;
import flipboard.gui.section.ItemActionBar;

public class AlbumItemView$$ViewBinder<T extends AlbumItemView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // Each lookup is required, and the quoted field description names the field in the error when
    // the id is absent from the source.
    target.hostMention = finder.castView(finder.findRequiredView(source, R.id.host, "field 'hostMention'"), R.id.host, "field 'hostMention'");
    target.imageCount = finder.castView(finder.findRequiredView(source, R.id.section_button, "field 'imageCount'"), R.id.section_button, "field 'imageCount'");
    // share and flipIt are declared as plain View, so they are assigned without a cast.
    target.share = finder.findRequiredView(source, R.id.share, "field 'share'");
    target.flipIt = finder.findRequiredView(source, R.id.flip_it_button, "field 'flipIt'");
    target.title = finder.castView(finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
    target.itemActionBar = finder.castView(finder.findRequiredView(source, R.id.album_item_action_bar, "field 'itemActionBar'"), R.id.album_item_action_bar, "field 'itemActionBar'");
    target.topicTagView = finder.castView(finder.findRequiredView(source, R.id.item_album_topic_tag, "field 'topicTagView'"), R.id.item_album_topic_tag, "field 'topicTagView'");
    return unbinder;
  }

  /** Creates the unbinder for the bound views. */
  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends AlbumItemView> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.hostMention = null;
      target.imageCount = null;
      target.share = null;
      target.flipIt = null;
      target.title = null;
      target.itemActionBar = null;
      target.topicTagView = null;
      // Dropping the reference is what makes the check above reject a repeated unbind.
      target = null;
    }
  }
}
