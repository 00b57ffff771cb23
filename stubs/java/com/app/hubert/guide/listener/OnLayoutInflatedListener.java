// Stand-in for NewbieGuide (com.app.hubert.guide, not on Maven Central): told when a guide page's
// own layout has been inflated.
package com.app.hubert.guide.listener;

import android.view.View;

import com.app.hubert.guide.core.Controller;

public interface OnLayoutInflatedListener {
    void onLayoutInflated(View view, Controller controller);
}
