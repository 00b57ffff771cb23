/*
 * Shows a static, frameless, translucent tip layout about a permission request. It wires no
 * controls or callbacks, so the code that shows it must also dismiss it.
 */
package flipboard.gui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import flipboard.cn.R

class RequestPermissionTipDialogFragment : FLDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TranslucentAppCompat)
        // Keeps the fragment from being retained across configuration changes.
        retainInstance = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only inflates the fixed layout, with no data binding.
        return inflater.inflate(R.layout.layout_request_permission_dialog, container, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
