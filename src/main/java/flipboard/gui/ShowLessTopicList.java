/*
 * A vertical list of ShowLessItemRow views built from feed section links, capped at maxRows.
 * populate inflates one row per link, up to the cap, and gives each its title, item and shared
 * click listener. Rows are only appended, so calling populate again adds to the rows already
 * shown.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.cn.R;
import flipboard.model.FeedSectionLink;

import java.util.List;

public class ShowLessTopicList extends LinearLayout {
    public int maxRows;

    public ShowLessTopicList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No cap until setMaxRows is called.
        maxRows = Integer.MAX_VALUE;
    }

    public void populate(List<FeedSectionLink> sectionLinks, ShowLessItemRow.OnRowClickListener onRowClickListener) {
        int numRows = 0;
        // Stops at whichever is smaller, the list size or maxRows: 5 links with maxRows 3 give 3
        // rows, and a maxRows of 0 or less gives none.
        for (int i = 0, in = sectionLinks.size(); i < in && numRows < maxRows; i++, numRows++) {
            FeedSectionLink sectionLink = sectionLinks.get(i);
            ShowLessItemRow row = (ShowLessItemRow) View.inflate(getContext(), R.layout.show_less_item_row, null);
            row.setTitle(sectionLink.title);
            row.setItem(sectionLink);
            row.setOnRowClickListener(onRowClickListener);
            addView(row);
        }
    }

    /**
     * Only later populate calls see the new cap; rows already added stay.
     */
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }
}
