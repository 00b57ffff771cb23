package flipboard.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

/**
 * Binds the activity's view fields from a layout. Every lookup is optional, so an id missing from
 * the layout leaves that field null instead of failing the bind.
 */
public class DetailActivity$$ViewBinder<T extends DetailActivity> implements ViewBinder<T> {

    /**
     * Holds the bound target so bind has an unbinder to return.
     */
    public static class InnerUnbinder<T extends DetailActivity> implements Unbinder {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.commentContainer = null;
            target.likeContainer = null;
            target.shareContainer = null;
            target.publisherContainer = null;
            target.publisherIconView = null;
            target.publisherTitleView = null;
            target.commentTextView = null;
            target.likeTextView = null;
            target.shareTextView = null;
            target.v_share_tip = null;
            target.rytLinkVote = null;
            target.ivLinkVoteClose = null;
            target.tvLinkVoteText = null;
            target = null;
        }
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created before any lookup, so the same object is returned whichever
        // views were found.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        target.commentContainer = (View) finder.findOptionalView(source, R.id.comment_container, null);
        target.likeContainer = (View) finder.findOptionalView(source, R.id.like_container, null);
        target.shareContainer = (View) finder.findOptionalView(source, R.id.share_container, null);
        target.publisherContainer = (View) finder.findOptionalView(source, R.id.publisher_container, null);
        // castView gets the field name so that a view of the wrong type can be reported against
        // the field it was meant for.
        target.publisherIconView = (ImageView) finder.castView((View) finder.findOptionalView(source, R.id.publisher_icon, null), R.id.publisher_icon, "field 'publisherIconView'");
        target.publisherTitleView = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.publisher_name, null), R.id.publisher_name, "field 'publisherTitleView'");
        target.commentTextView = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.comment, null), R.id.comment, "field 'commentTextView'");
        target.likeTextView = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.like, null), R.id.like, "field 'likeTextView'");
        target.shareTextView = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.share, null), R.id.share, "field 'shareTextView'");
        target.v_share_tip = (View) finder.findOptionalView(source, R.id.v_share_tip, null);
        target.rytLinkVote = (View) finder.findOptionalView(source, R.id.ryt_link_vote, null);
        target.ivLinkVoteClose = (View) finder.findOptionalView(source, R.id.iv_link_vote_close, null);
        target.tvLinkVoteText = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.tv_link_vote_text, null), R.id.tv_link_vote_text, "field 'tvLinkVoteText'");
        return unbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }
}
