package flipboard.service;

import flipboard.toolbox.Observer;

class FlipboardManager$19$1 implements Observer<User, User.Message, Object> {
    public final FlipboardManager$19 parent;

    public FlipboardManager$19$1(FlipboardManager$19 parent) {
        this.parent = parent;
    }

    @Override
    public void onChanged2(User user, User.Message message, Object obj) {
        // Only the two final sync outcomes end the login; any other user message is ignored here.
        if (message == User.Message.SYNC_FAILED || message == User.Message.SYNC_SUCCEEDED) {
            // Login is reported as succeeded even when the sync failed, followed by the
            // sections-and-account notice.
            parent.observer.onChanged2(parent.manager, FlipboardManager.LoginMessage.SUCCEEDED, null);
            parent.manager.sectionsObservable.notifyObservers(FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_LOGGED_IN, null);
        }
    }
}
