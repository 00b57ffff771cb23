/*
 * A row in the global commentary list that shows a count and, when tapped, switches the whole
 * adapter out of threaded mode. ThreadOverflowObject carries that count as row type 3.
 */
package flipboard.gui.comments.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import flipboard.gui.comments.Comment;
import flipboard.gui.comments.GlobalCommentaryAdapter;
import flipboard.model.CommentaryResult;

public class ThreadOverflowHolder extends RecyclerView.ViewHolder {
    public GlobalCommentaryAdapter adapter;
    public TextView threadOverflowCountDisplay;

    public ThreadOverflowHolder(GlobalCommentaryAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        ButterKnife.bind(this, itemView);
    }

    public void onClick() {
        // Threading is turned off before the items are rebuilt, and the full-data-set notification
        // comes last so the list redraws the rebuilt items.
        adapter.setThreaded(false);
        adapter.rebuildItems();
        adapter.notifyDataSetChanged();
    }

    public void setCount(int count) {
        // String.valueOf turns 5 into "5"; an int passed straight to setText would be read as a
        // string resource id.
        threadOverflowCountDisplay.setText(String.valueOf(count));
    }

    public static class ThreadOverflowObject implements GlobalCommentaryAdapter.GlobalCommentaryObject {
        public int count = 0;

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
            return 3;
        }
    }
}
