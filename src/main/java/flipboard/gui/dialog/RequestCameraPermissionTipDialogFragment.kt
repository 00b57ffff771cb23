/*
 * Shows a static, frameless, translucent tip layout about the camera permission. It has no
 * listeners or callbacks, so whatever shows it also handles the permission request and the
 * dismissal.
 */
package flipboard.gui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import flipboard.cn.R

class RequestCameraPermissionTipDialogFragment : FLDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TranslucentAppCompat)
        // Keeps the fragment from being retained across configuration changes.
        retainInstance = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only inflates the fixed layout; this fragment binds no data.
        return inflater.inflate(R.layout.layout_request_camera_permission_dialog, container, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
