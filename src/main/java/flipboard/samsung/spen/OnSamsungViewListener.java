/*
 * Callback pair a view uses to report an S Pen entering and leaving it.
 */
package flipboard.samsung.spen;

import android.view.View;

/**
 * Samsung view listener.
 *
 */
public interface OnSamsungViewListener {
    void onSPenHoverEnter(final View view);
    void onHoverExit(final View view);
}
