// Stand-in for NewbieGuide (com.app.hubert.guide, not on Maven Central): told when a guide shows
// and when it goes.
package com.app.hubert.guide.listener;

import com.app.hubert.guide.core.Controller;

public interface OnGuideChangedListener {
    void onShowed(Controller controller);

    void onRemoved(Controller controller);
}
