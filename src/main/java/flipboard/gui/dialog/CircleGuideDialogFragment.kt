/*
 * Shows a frameless, transparent guide dialog with two actions. The close icon dismisses it. The
 * all-circles icon opens the all-circles screen through ActivityUtil, then dismisses. Views are
 * looked up and listeners attached in onCreateView.
 */
package flipboard.gui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import flipboard.cn.R
import flipboard.util.ActivityUtil

class CircleGuideDialogFragment : FLDialogFragment() {

    private lateinit var ivClose: ImageView
    private lateinit var tvSkipAllCircle: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FloydThemeTransparent)
        // The dialog is not retained across configuration changes.
        retainInstance = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_circle_guide_dialog, container, true)
        ivClose = view.findViewById(R.id.iv_close)
        tvSkipAllCircle = view.findViewById(R.id.iv_all_circle)
        ivClose.setOnClickListener {
            dismiss()
        }

        tvSkipAllCircle.setOnClickListener {
            // The activity is passed before dismiss is called on the next line.
            ActivityUtil.openAllCircles(activity)
            dismiss()
        }
        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
