/*
 * Wraps a SetTextSizeView inflated from a layout resource, sets its starting selection and
 * forwards each index it reports to the caller's OnSelectPointListener.
 */
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.widget.FrameLayout;

import flipboard.bottomsheet.commons.R;

/**
 * 设置字体大小
 */
public class SetTextSizeBottomSheetView extends FrameLayout {

    public interface OnSelectPointListener {
        void onSelectPoint(int index);
    }

    public SetTextSizeBottomSheetView(Context context, int defaultPosition, OnSelectPointListener listener) {
        super(context);
        inflate(context, R.layout.c, this);
        final SetTextSizeView stsv = (SetTextSizeView) findViewById(R.id.e);
        stsv.setDefaultPosition(defaultPosition);
        stsv.setOnPointResultListener(new SetTextSizeView.OnPointResultListener() {
            @Override
            public void onPointResult(int index) {
                // The listener is captured from the constructor argument and is called on every
                // release the slider reports.
                listener.onSelectPoint(index);
            }
        });
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swaps in a new outline provider built from the new width and height on every resize.
        setOutlineProvider(new Util.ShadowOutline(w, h));
    }
}
