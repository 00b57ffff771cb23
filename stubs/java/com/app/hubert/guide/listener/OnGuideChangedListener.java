// Stand-in for NewbieGuide (com.app.hubert.guide, not on Maven Central): told when a guide shows
// and when it goes. a = onShowed, b = onRemoved (the minified names the callers implement).
package com.app.hubert.guide.listener;

import com.app.hubert.guide.core.Controller;

public interface OnGuideChangedListener {
    void a(Controller controller);

    void b(Controller controller);
}
