package flipboard.gui;

class ContentDrawerView$2$2 implements Runnable {
    public final ContentDrawerView$2 observer;

    public ContentDrawerView$2$2(final ContentDrawerView$2 observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        observer.adapter.removeLoadingItem();
        // Restores the failed request's key so the next scroll to the end retries it.
        observer.drawerView.pageKey = observer.pageKey;
    }
}
