/*
 * Looks up the nine child views of a VideoAdItemView by id in the source, stores each in the
 * matching field, and returns an unbinder that can release them. Every lookup pairs
 * findRequiredView with castView and carries the field's name, so a missing view or one of the
 * wrong type is reported against that field. The InnerUnbinder keeps its target until unbind nulls
 * the same nine fields and then the target reference; after that, another unbind throws
 * IllegalStateException.
 */
package flipboard.gui.section.item;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class VideoAdItemView$$ViewBinder<T extends flipboard.gui.section.item.VideoAdItemView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup but is only returned once all nine fields are set;
    // a failed lookup ends bind with an exception and leaves the earlier fields assigned.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.promotedLabel = finder.castView(finder.findRequiredView(source, R.id.promoted_label, "field 'promotedLabel'"), R.id.promoted_label, "field 'promotedLabel'");
    target.videoFrame = finder.castView(finder.findRequiredView(source, R.id.promoted_video_frame, "field 'videoFrame'"), R.id.promoted_video_frame, "field 'videoFrame'");
    target.videoText = finder.castView(finder.findRequiredView(source, R.id.promoted_video_text, "field 'videoText'"), R.id.promoted_video_text, "field 'videoText'");
    target.playButton = finder.castView(finder.findRequiredView(source, R.id.promoted_video_play_button, "field 'playButton'"), R.id.promoted_video_play_button, "field 'playButton'");
    target.videoView = finder.castView(finder.findRequiredView(source, R.id.promoted_video_video_view, "field 'videoView'"), R.id.promoted_video_video_view, "field 'videoView'");
    target.progressBar = finder.castView(finder.findRequiredView(source, R.id.promoted_video_progress_bar, "field 'progressBar'"), R.id.promoted_video_progress_bar, "field 'progressBar'");
    target.fallbackImage = finder.castView(finder.findRequiredView(source, R.id.promoted_video_fallback_image, "field 'fallbackImage'"), R.id.promoted_video_fallback_image, "field 'fallbackImage'");
    target.title = finder.castView(finder.findRequiredView(source, R.id.promoted_video_title, "field 'title'"), R.id.promoted_video_title, "field 'title'");
    target.description = finder.castView(finder.findRequiredView(source, R.id.promoted_video_description, "field 'description'"), R.id.promoted_video_description, "field 'description'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends flipboard.gui.section.item.VideoAdItemView> implements Unbinder {
    /**
     * Stays non-null from construction until unbind, and the null check in unbind relies on that.
     */
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.promotedLabel = null;
      target.videoFrame = null;
      target.videoText = null;
      target.playButton = null;
      target.videoView = null;
      target.progressBar = null;
      target.fallbackImage = null;
      target.title = null;
      target.description = null;
      // Releasing the target marks this unbinder as spent for the check at the top of unbind.
      target = null;
    }
  }
}
