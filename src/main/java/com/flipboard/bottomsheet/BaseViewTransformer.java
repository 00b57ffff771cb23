package com.flipboard.bottomsheet;

import android.view.View;

/**
 * A view transformer that dims the content up to {@link #MAX_DIM_ALPHA} as the sheet rises to its peek.
 */
public abstract class BaseViewTransformer implements ViewTransformer {

    public static final float MAX_DIM_ALPHA = 0.7f;

    @Override
    public float getDimAlpha(float translation, float maxTranslation, float peekedTranslation, BottomSheetLayout parent, View view) {
        float progress = peekedTranslation > 0 ? translation / peekedTranslation : 1f;
        return Math.max(0f, Math.min(progress, 1f)) * MAX_DIM_ALPHA;
    }
}
