package flipboard.gui;

import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListResult;

class ContentDrawerView$2$1 implements Runnable {
    public final ContentDrawerView$2 observer;
    public final SectionListResult result;

    public ContentDrawerView$2$1(final ContentDrawerView$2 observer, final SectionListResult result) {
        this.observer = observer;
        this.result = result;
    }

    @Override
    public void run() {
        // With no items the loading row stays; pageKey still advances.
        if (result.getItems() != null) {
            for (ContentDrawerListItem item : result.getItems()) {
                observer.adapter.addItem(item);
            }
            observer.adapter.removeLoadingItem();
        }
        // A null next key leaves paging stopped, since onScroll requires a non-null pageKey.
        observer.drawerView.pageKey = result.pageKey;

    }
}
