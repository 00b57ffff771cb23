/*
 * Provides one shared Observable whose messages report that a Fragment became visible or
 * invisible, so listeners can follow fragment visibility app-wide.
 */
package flipboard.gui;

import androidx.fragment.app.Fragment;

import flipboard.toolbox.Observable;

public class AppFragmentStateHelper extends Observable<AppFragmentStateHelper, AppFragmentStateHelper.Message, Fragment> {
    public static AppFragmentStateHelper instance;

    public enum Message {
        VISIBLE,
        INVISIBLE;

        private Message() {
        }
    }

    /**
     * Creates the shared instance on the first call and returns that same instance on later calls.
     */
    public static AppFragmentStateHelper getInstance() {
        if (instance == null) {
            instance = new AppFragmentStateHelper();
        }
        return instance;
    }
}
