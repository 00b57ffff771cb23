/*
 * Shows a grid of related magazines as one row of the global commentary list. bindMagazines limits
 * the grid to two rows and makes its overflow control open the shares screen for the given section
 * and item. RelatedMagazinesObject carries the magazine list for this row, reports type 4, and
 * returns no comment or commentary item.
 */
package flipboard.gui.comments.viewholders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.SocialInfoFragment;
import flipboard.gui.StaticMagazineGrid;
import flipboard.gui.comments.Comment;
import flipboard.gui.comments.GlobalCommentaryAdapter;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.Section;

import java.util.List;

public class RelatedMagazinesHolder extends RecyclerView.ViewHolder {
    public StaticMagazineGrid gridView;

    public RelatedMagazinesHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bindMagazines(List<Magazine> magazines, final Section section, final FeedItem item) {
        gridView.setOverflow(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the click to the app-log tracker before navigating.
                Tracker.onClick(view);
                Context context=itemView.getContext();
                // The intent is built and started from the item view's own context, so the holder
                // needs no activity reference.
                context.startActivity(SocialInfoFragment.createIntent(context, "shares", section, item));
            }
        });
        // Set before the magazines so the grid already has its two-row limit when it receives
        // them.
        gridView.setMaxRows(2);
        gridView.setMagazines(magazines);

    }

    public static class RelatedMagazinesObject implements GlobalCommentaryAdapter.GlobalCommentaryObject {
        public List<Magazine> magazines;

        public RelatedMagazinesObject(List<Magazine> magazines) {
            this.magazines = magazines;
        }

        @Override
        public Comment getComment() {
            return null;
        }

        @Override
        public CommentaryResult.Item getCommentaryResultItem() {
            return null;
        }

        @Override
        public int getType() {
            // Row type code 4, distinct from ThreadOverflowObject's 3.
            return 4;
        }
    }
}
