/*
 * A layout for picking section groups. onFinishInflate binds the list, title and done view, then
 * shows a bold title with the number 2 in colour. It picks one of two backgrounds for the done
 * view, depending on whether fewer than two selections are counted. Both selection arrays start
 * empty, nothing in this class adds to them, and the listener is only stored.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.cn.R;

public class SectionGroupPicker extends LinearLayout {
    ListView sectionList;
    TextView selectionTitle;
    View doneSelecting;
    private OnSectionGroupSelectedListener selectedListener;
    private SparseBooleanArray groupSelections = new SparseBooleanArray();
    private SparseBooleanArray selections = new SparseBooleanArray();


    public interface OnSectionGroupSelectedListener {
    }

    public SectionGroupPicker(Context context) {
        super(context);
        // Only this constructor inflates the layout into itself; the attribute constructor expects
        // its children to come from the XML.
        inflate(getContext(), R.layout.first_run_pick_section_groups, this);
    }

    public SectionGroupPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        int chosenSectionCount = getSelectionCount();
        // The title format is filled with 2 and the first "2" in the text is coloured, so the
        // resulting text must contain that digit. The whole title is then made bold.
        String selectionTitleFormat = getResources().getString(R.string.first_run_section_groups_picker_title, 2);
        int index = selectionTitleFormat.indexOf("2");
        SpannableString spannable = new SpannableString(selectionTitleFormat);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#e02828")), index, index + "2".length(), 0);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, selectionTitleFormat.length(), 0);
        selectionTitle.setText(spannable);

        // Counted before any selection can be made here, so this check starts from an empty array.
        if (chosenSectionCount < 2) {
            doneSelecting.setBackgroundResource(R.drawable.first_run_china_section_unable_start_button_border);
        } else {
            doneSelecting.setBackgroundResource(R.drawable.first_run_china_section_start_button_border);
        }
    }

    /**
     * Counts only entries stored as true; entries stored as false are skipped, and an empty array
     * gives 0.
     */
    private int getSelectionCount() {
        int count = 0;
        for (int i = 0; i < selections.size(); i++) {
            if (selections.valueAt(i)) {
                count++;
            }
        }
        return count;
    }

    public void setOnSectionGroupSelectedListener(OnSectionGroupSelectedListener listener) {
        selectedListener = listener;
    }
}
