package com.flipboard.bottomsheet;

import android.view.View;

/**
 * Moves or restyles the content view while the sheet is translated over it.
 */
public interface ViewTransformer {

    /**
     * Called on every change of the sheet's translation.
     */
    void transformView(float translation, float maxTranslation, float peekedTranslation, BottomSheetLayout parent, View view);

    /**
     * Alpha of the dim layer over the content for the given translation.
     */
    float getDimAlpha(float translation, float maxTranslation, float peekedTranslation, BottomSheetLayout parent, View view);
}
