/*
 * Guide listener that marks guide 82 as shown when the guide appears and does nothing when it is
 * removed.
 */
package flipboard.gui.circle

import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import flipboard.toolbox.AndroidUtil

class GuideChangedListener : OnGuideChangedListener {

    override fun onShowed(controller: Controller) {
        AndroidUtil.markGuideShown(82)
    }

    override fun onRemoved(controller: Controller) {
    }
}
