/*
 * Wires a SectionCover's view fields to the views in its layout. bind looks up each required child
 * by resource id in the source, casts it to the field's type, assigns it to the target, and
 * returns an unbinder that holds the target. All ten lookups are required, so the layout must
 * contain every one of these ids for binding to succeed.
 */
package flipboard.gui.section.cover;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.MetricBar;

public class SectionCover$$ViewBinder<T extends SectionCover> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created before any field is assigned; createUnbinder is public and
        // non-final, so a subclass can return its own InnerUnbinder.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        target.backgroundImageView = (FLMediaView) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_background_image, "field 'backgroundImageView'"), R.id.section_cover_background_image, "field 'backgroundImageView'");
        // bottomGradient is declared as a plain View, so the found view is assigned without a
        // castView step.
        target.bottomGradient = (View) finder.findRequiredView(source, R.id.section_cover_bottom_gradient, "field 'bottomGradient'");
        target.titleTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_title, "field 'titleTextView'"), R.id.section_cover_title, "field 'titleTextView'");
        target.subtitleTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_subtitle, "field 'subtitleTextView'"), R.id.section_cover_subtitle, "field 'subtitleTextView'");
        target.contributorInfo = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_contributors_info, "field 'contributorInfo'"), R.id.section_cover_contributors_info, "field 'contributorInfo'");
        target.authorTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_author, "field 'authorTextView'"), R.id.section_cover_author, "field 'authorTextView'");
        target.contributorAvatars = (CoverContributors) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_contributor_avatars, "field 'contributorAvatars'"), R.id.section_cover_contributor_avatars, "field 'contributorAvatars'");
        target.infoTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_info, "field 'infoTextView'"), R.id.section_cover_info, "field 'infoTextView'");
        target.metricBar = (MetricBar) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_metric_bar, "field 'metricBar'"), R.id.section_cover_metric_bar, "field 'metricBar'");
        target.articleCountTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_article_count, "field 'articleCountTextView'"), R.id.section_cover_article_count, "field 'articleCountTextView'");
        return unbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Keeps only a reference to the bound target; it holds no view references of its own.
     */
    public static class InnerUnbinder<T extends SectionCover> implements Unbinder {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Only this reference is cleared; the view fields that bind assigned stay set on the
            // target.
            this.target = null;
        }
    }
}
