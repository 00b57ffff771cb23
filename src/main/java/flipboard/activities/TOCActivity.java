package flipboard.activities;

import android.os.Bundle;

import flipboard.gui.toc.TOCView;

/**
 * The flipping table of contents (the non-tab start style): a {@link TOCView} that opens at the page
 * the intent names ("extra_start_page_index") and refreshes its sections on request.
 */
public class TOCActivity extends FlipboardActivity {

    public TOCView tocView;

    @Override
    public String getPageName() {
        return "toc";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tocView = new TOCView(this);
        setContentView(tocView);
        int startPage = getIntent().getIntExtra("extra_start_page_index", 0);
        if (startPage > 0) {
            tocView.flipToPage(startPage, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        tocView.refreshSections(false);
    }

    /** The refresh button of a page: forces an update of the visible sections. */
    public void refresh() {
        tocView.refreshSections(true);
    }

    /** A flip between pages leaves no sheet open over the contents. */
    public void onTocFlipStarted() {
        if (bottomSheetLayout != null && bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
        }
    }
}
