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

        public InnerUnbinder(T t) {
            this.target = t;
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
    public Unbinder bind(Finder finder, T t, Object obj) {
        // The unbinder is created before any lookup, so the same object is returned whichever
        // views were found.
        InnerUnbinder<T> createUnbinder = createUnbinder(t);
        t.commentContainer = (View) finder.findOptionalView(obj, R.id.comment_container, null);
        t.likeContainer = (View) finder.findOptionalView(obj, R.id.like_container, null);
        t.shareContainer = (View) finder.findOptionalView(obj, R.id.share_container, null);
        t.publisherContainer = (View) finder.findOptionalView(obj, R.id.publisher_container, null);
        // castView gets the field name so that a view of the wrong type can be reported against
        // the field it was meant for.
        t.publisherIconView = (ImageView) finder.castView((View) finder.findOptionalView(obj, R.id.publisher_icon, null), R.id.publisher_icon, "field 'publisherIconView'");
        t.publisherTitleView = (TextView) finder.castView((View) finder.findOptionalView(obj, R.id.publisher_name, null), R.id.publisher_name, "field 'publisherTitleView'");
        t.commentTextView = (TextView) finder.castView((View) finder.findOptionalView(obj, R.id.comment, null), R.id.comment, "field 'commentTextView'");
        t.likeTextView = (TextView) finder.castView((View) finder.findOptionalView(obj, R.id.like, null), R.id.like, "field 'likeTextView'");
        t.shareTextView = (TextView) finder.castView((View) finder.findOptionalView(obj, R.id.share, null), R.id.share, "field 'shareTextView'");
        t.v_share_tip = (View) finder.findOptionalView(obj, R.id.v_share_tip, null);
        t.rytLinkVote = (View) finder.findOptionalView(obj, R.id.ryt_link_vote, null);
        t.ivLinkVoteClose = (View) finder.findOptionalView(obj, R.id.iv_link_vote_close, null);
        t.tvLinkVoteText = (TextView) finder.castView((View) finder.findOptionalView(obj, R.id.tv_link_vote_text, null), R.id.tv_link_vote_text, "field 'tvLinkVoteText'");
        return createUnbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }
}
