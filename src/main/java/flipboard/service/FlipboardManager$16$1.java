package flipboard.service;

class FlipboardManager$16$1 implements Runnable {
    public final FlipboardManager$16 parent;
    public final Flap.CommentaryObserver observer;

    public FlipboardManager$16$1(FlipboardManager$16 parent, Flap.CommentaryObserver observer) {
        this.parent = parent;
        this.observer = observer;
    }

    @Override
    public void run() {
        // retry the commentary request for the same items
        FlipboardManager manager = parent.manager;
        // Uses the manager's current user at retry time, so a user change between attempts affects
        // the repeated request.
        manager.requestCommentary(manager.currentUser, parent.items, observer);
    }
}
