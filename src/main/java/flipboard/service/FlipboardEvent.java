package flipboard.service;

/** What changed on the user that screens listen for. */
public enum FlipboardEvent {
    MAGAZINES_CHANGED
}
