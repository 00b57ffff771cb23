package com.flipboard.bottomsheet;

/**
 * Told when a sheet of a {@link BottomSheetLayout} has been dismissed.
 */
public interface OnSheetDismissedListener {

    void onDismissed(BottomSheetLayout bottomSheetLayout);
}
