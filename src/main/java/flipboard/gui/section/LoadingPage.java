/*
 * Builds a placeholder section page from a synthetic LOADING group, which uses the first matching
 * layout and a feed item of an unknown synthetic type, and fills the page with a NoContentView
 * bound to the section. showLoading and hideLoading post the spinner toggle to the main thread, so
 * either can be called from any thread. Paging is disabled and the score overlay draws nothing.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.NoContentView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * A simple "Section Page" showing a loading spinner.
 */
public class LoadingPage extends SectionPage {
    public NoContentView noContentView;

    public LoadingPage(Context context, Section section, String usageNavFrom) {
        // matchingLayouts must hold at least one layout, or get(0) throws before the page exists.
        super(context, new Group(null, FlipboardApplication.instance.matchingLayouts.get(0),
                new FeedItem("synthetic-client-unknown-item-type"), Group.Type.LOADING),
                section, usageNavFrom);

        setBackgroundColor(getResources().getColor(R.color.white));
        // The cast requires the root of no_content to be a NoContentView.
        noContentView = (NoContentView) View.inflate(context, R.layout.no_content, null);
        noContentView.setSection(section);
        addView(noContentView);
    }

    @Override
    public boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void drawScoreOverlay(Canvas canvas) {

    }

    public void showLoading() {
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                noContentView.setLoading(true);
            }
        });
    }

    public void hideLoading() {
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                noContentView.setLoading(false);
            }
        });
    }
}
