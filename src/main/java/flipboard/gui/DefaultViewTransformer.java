/*
 * A bottom-sheet view transformer whose transform does nothing, so the content behind the sheet
 * looks the same at every sheet offset.
 */
package flipboard.gui;

import android.view.View;

import com.flipboard.bottomsheet.BaseViewTransformer;
import com.flipboard.bottomsheet.BottomSheetLayout;

public class DefaultViewTransformer extends BaseViewTransformer {
    @Override
    public void transformView(float offset, float maxOffset, float peekOffset, BottomSheetLayout layout, View view) {
        // Leaves the content view unchanged
    }
}
