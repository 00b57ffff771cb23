package flipboard.service;

import flipboard.model.ConfigHints;

/** Told when a hint is dismissed, and whether its bubble was showing then. */
public interface HintListener {
    void onHintDismissed(ConfigHints.Hint hint, boolean bubbleShown);
}
